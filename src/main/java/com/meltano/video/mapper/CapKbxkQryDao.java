/*
 * Inserts one CapKbxkQryBean through MyBatis, binding its properties by name.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.CapKbxkQryBean;

public interface CapKbxkQryDao {
	
	public void insertCapKbxkLog(CapKbxkQryBean capKbxkQryBean);  
	
}
