/*
 * Takes whole beans with no @Param, so the mapped SQL reads their properties by name; each method
 * returns an int.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.ActivityBean;
import com.meltano.video.bean.ActivityVipLogBean;
import com.meltano.video.bean.VipInfo;

public interface ActiveVipLogDao {

	public int insertLog(ActivityVipLogBean bean);
	
	public int updateNotContinueVip(VipInfo info);
	
	public int updateCanContinueVip(ActivityBean actbean);

}
