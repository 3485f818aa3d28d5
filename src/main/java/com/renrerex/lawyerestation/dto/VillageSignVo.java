/*
 * Describes one sign record as a serializable bean of String fields and two primitive boolean
 * flags. Each field has a plain accessor pair, with no validation or derived values.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class VillageSignVo implements Serializable {

	private String id;
	/**
	 * lawyerId and lawyerName are set separately, and nothing resolves one from the other.
	 */
	private String lawyerId;
	private String lawyerName;
	private String organitionUnitName;
	private String signPlace;
	private String signPlatform;
	/**
	 * Independent of signPlatform; the setters do not keep the pair consistent.
	 */
	private String signPlatformName;
	/**
	 * Kept as text, not parsed into a date or time.
	 */
	private String signTime;
	private String villageId;
	private String villageName;
	/**
	 * Primitive, so a new object reports false until setLogFilled(true) is called. The accessors
	 * are isLogFilled and setLogFilled, which gives the bean property name logFilled.
	 */
	private boolean isLogFilled;
	/**
	 * Also defaults to false; it is read through isReportedOrNot.
	 */
	private boolean reportedOrNot;

	public String getId() {
		return id;
	}

	public String getLawyerId() {
		return lawyerId;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public String getOrganitionUnitName() {
		return organitionUnitName;
	}

	public String getSignPlace() {
		return signPlace;
	}

	public String getSignPlatform() {
		return signPlatform;
	}

	public String getSignPlatformName() {
		return signPlatformName;
	}

	public String getSignTime() {
		return signTime;
	}

	public String getVillageId() {
		return villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public boolean isLogFilled() {
		return isLogFilled;
	}

	public boolean isReportedOrNot() {
		return reportedOrNot;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLawyerId(String lawyerId) {
		this.lawyerId = lawyerId;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public void setLogFilled(boolean isLogFilled) {
		this.isLogFilled = isLogFilled;
	}

	public void setOrganitionUnitName(String organitionUnitName) {
		this.organitionUnitName = organitionUnitName;
	}

	public void setReportedOrNot(boolean reportedOrNot) {
		this.reportedOrNot = reportedOrNot;
	}

	public void setSignPlace(String signPlace) {
		this.signPlace = signPlace;
	}

	public void setSignPlatform(String signPlatform) {
		this.signPlatform = signPlatform;
	}

	public void setSignPlatformName(String signPlatformName) {
		this.signPlatformName = signPlatformName;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}
}
