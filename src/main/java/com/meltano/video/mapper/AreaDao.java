/*
 * Returns the row for a code as a column-to-value map, or null when none matches.
 */
package com.meltano.video.mapper;

import java.util.Map;

public interface AreaDao {

	public abstract Map<String, String> getArea(String code);

}
