/*
 * Element type of FlowUsedBean's details list: a use date and a used-flow amount, both kept as
 * unparsed Strings.
 */
package com.meltano.video.bean;

public class FlowUsedDetail {

	private String usedate;
	private String usedflow;

	public String getUsedate() {
		return usedate;
	}

	public void setUsedate(String usedate) {
		this.usedate = usedate;
	}

	public String getUsedflow() {
		return usedflow;
	}

	public void setUsedflow(String usedflow) {
		this.usedflow = usedflow;
	}
}
