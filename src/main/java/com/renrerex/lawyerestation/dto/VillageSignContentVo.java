/*
 * Carries one service entry's fields as a serializable bean. Every value, including the start and
 * end times and the type codes, is a String stored and returned without parsing, validation or
 * defaults.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class VillageSignContentVo implements Serializable {

	private String id;
	/**
	 * Held as text, so nothing checks it against serviceStartTime; whatever format the sender used
	 * is passed through.
	 */
	private String serviceEndTime;
	private String serviceMode;
	/**
	 * Set on its own: changing serviceMode leaves this name as it was, so the pair must be updated
	 * together.
	 */
	private String serviceModeName;
	private String serviceObjectName;
	private String serviceObjectPhone;
	private String serviceObjectType;
	/**
	 * Same rule as serviceModeName: it is not derived from serviceObjectType.
	 */
	private String serviceObjectTypeName;
	private String serviceStartTime;
	/**
	 * A plain String with no check that it matches any other record's id.
	 */
	private String villageSignId;

	public String getId() {
		return id;
	}

	public String getServiceEndTime() {
		return serviceEndTime;
	}

	public String getServiceMode() {
		return serviceMode;
	}

	public String getServiceModeName() {
		return serviceModeName;
	}

	public String getServiceObjectName() {
		return serviceObjectName;
	}

	public String getServiceObjectPhone() {
		return serviceObjectPhone;
	}

	public String getServiceObjectType() {
		return serviceObjectType;
	}

	public String getServiceObjectTypeName() {
		return serviceObjectTypeName;
	}

	public String getServiceStartTime() {
		return serviceStartTime;
	}

	public String getVillageSignId() {
		return villageSignId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}

	public void setServiceMode(String serviceMode) {
		this.serviceMode = serviceMode;
	}

	public void setServiceModeName(String serviceModeName) {
		this.serviceModeName = serviceModeName;
	}

	public void setServiceObjectName(String serviceObjectName) {
		this.serviceObjectName = serviceObjectName;
	}

	public void setServiceObjectPhone(String serviceObjectPhone) {
		this.serviceObjectPhone = serviceObjectPhone;
	}

	public void setServiceObjectType(String serviceObjectType) {
		this.serviceObjectType = serviceObjectType;
	}

	public void setServiceObjectTypeName(String serviceObjectTypeName) {
		this.serviceObjectTypeName = serviceObjectTypeName;
	}

	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	public void setVillageSignId(String villageSignId) {
		this.villageSignId = villageSignId;
	}
}
