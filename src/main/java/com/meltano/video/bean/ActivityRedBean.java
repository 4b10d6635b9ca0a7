/*
 * Holds an id, a count, an amount string, a BigDecimal percent and a real count with plain
 * accessors.
 */
package com.meltano.video.bean;

import java.math.BigDecimal;

public class ActivityRedBean {

	/**
	 * id is a boxed Integer that starts as null, while count and realcount are primitive ints that
	 * start at 0, so an unset count cannot be told apart from an explicit zero.
	 */
	private Integer id;
	private int count;
	private String amount;
	private BigDecimal percent;
	private int realcount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	public int getRealcount() {
		return realcount;
	}

	public void setRealcount(int realcount) {
		this.realcount = realcount;
	}
}
