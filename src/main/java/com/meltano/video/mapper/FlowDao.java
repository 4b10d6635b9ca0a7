/*
 * Takes one FlowQueryBean and returns a base usage record and its detail rows.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.FlowQueryBean;
import com.meltano.video.bean.FlowUsedBean;
import com.meltano.video.bean.FlowUsedDetail;

import java.util.List;

public interface FlowDao {
	public FlowUsedBean findUsedFlowBase(FlowQueryBean queryParamBean); 
	public List<FlowUsedDetail> findUsedFlowDetail(FlowQueryBean queryParamBean);
}
