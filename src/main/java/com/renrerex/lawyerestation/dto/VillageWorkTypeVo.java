/*
 * Holds a work type with a Times counter that plus raises by one and reduce lowers by one, but
 * never below zero.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class VillageWorkTypeVo implements Serializable {

	private String ID;
	private String Name;
	private String OrderId;

	private String Code;
	private int Times;

	public String getCode() {
		return this.Code;
	}

	public String getID() {
		return this.ID;
	}

	public String getName() {
		return this.Name;
	}

	public String getOrderId() {
		return OrderId;
	}

	public int getTimes() {
		return this.Times;
	}

	public void plus() {
		this.Times += 1;
	}

	/**
	 * With Times at 1, reduce gives 0 and a second call leaves it at 0; a negative value from
	 * setTimes is left unchanged.
	 */
	public void reduce() {
		if (this.Times > 0) {
			this.Times -= 1;
		}
	}

	public void setCode(String code) {
		this.Code = code;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public void setTimes(int times) {
		this.Times = times;
	}
}
