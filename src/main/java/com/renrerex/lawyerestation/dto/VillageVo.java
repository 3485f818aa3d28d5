/*
 * Holds one village's details as a serializable bean of String fields, with plain getters and
 * setters that do no parsing or checks.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class VillageVo implements Serializable {

	/**
	 * A separate field from id below: getID/setID and getId/setId read and write different values,
	 * so setting one leaves the other null.
	 */
	private String ID;
	private String address;
	/**
	 * Stored as a single unparsed String; nothing here splits it into parts.
	 */
	private String coordinate;
	private String counties;
	private String id;
	private String lawyerId;
	private String memo;
	private String picurl;
	private String updateOperator;
	/**
	 * Text, not a parsed time.
	 */
	private String updateTime;
	private String villageName;

	public String getAddress() {
		return address;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public String getCounties() {
		return counties;
	}

	public String getID() {
		return ID;
	}

	public String getId() {
		return id;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public String getMemo() {
		return memo;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getUpdateOperator() {
		return updateOperator;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public void setCounties(String counties) {
		this.counties = counties;
	}

	/**
	 * Assigns the field ID, not id, despite the parameter name iD.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setUpdateOperator(String updateOperator) {
		this.updateOperator = updateOperator;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}
}
