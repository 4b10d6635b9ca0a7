/*
 * Holds one gift entry with an Integer id, a prize name, the Integer count and realcount, and a
 * BigDecimal percent. It can be built empty for frameworks that set properties afterwards, or in
 * one step through the all-arguments constructor, whose parameter order is id, prize, count,
 * percent, realcount.
 */
package com.meltano.video.bean;

import java.math.BigDecimal;

public class ActivityGiftBean {

	private Integer id;
	private String prize;
	private Integer count;
	/**
	 * BigDecimal keeps the value exact, with no binary rounding; it is neither scaled nor
	 * range-checked here.
	 */
	private BigDecimal percent;
	private Integer realcount;

	/**
	 * Prints every field, quoting only prize; null values appear as the text null.
	 */
	@Override
	public String toString() {
		return "ActivityGiftBean{" +
				"id=" + id +
				", prize='" + prize + '\'' +
				", count=" + count +
				", percent=" + percent +
				", realcount=" + realcount +
				'}';
	}

	public ActivityGiftBean(Integer id, String prize, Integer count, BigDecimal percent, Integer realcount) {
		this.id = id;
		this.prize = prize;
		this.count = count;
		this.percent = percent;
		this.realcount = realcount;
	}

	public ActivityGiftBean() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	public Integer getRealcount() {
		return realcount;
	}

	public void setRealcount(Integer realcount) {
		this.realcount = realcount;
	}
}
