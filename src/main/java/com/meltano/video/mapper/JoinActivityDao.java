/*
 * Inserts one JoinActivityLogBean through MyBatis, binding its properties by name.
 */
package com.meltano.video.mapper;

import com.meltano.video.bean.JoinActivityLogBean;

public interface JoinActivityDao {
	public void insert(JoinActivityLogBean actLog);
}
