/*
 * Carries one work record, with sign place, coordinate, time and platform kept as unparsed
 * Strings. It also holds a list of WorkType entries, each with an id, a Times count, a sign id and
 * a type name. Every accessor simply stores or returns its field with no checks.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

public class VillageWorkVo implements Serializable {

	private String ID;
	private String VillageID;
	private String VillageName;
	private String LawyerID;
	private String LawyerName;
	private String SignPlace;
	private String SignCoordinate;
	private String SignTime;
	private String Platform;
	private String Status;
	private String WorkMatters;

	/**
	 * Null until setWorkTypeList is called. The getter returns the stored list reference itself,
	 * so a caller that changes the list changes this object's list.
	 */
	private List<WorkType> WorkTypeList;

	public String getID() {
		return ID;
	}

	public String getLawyerID() {
		return LawyerID;
	}

	public String getLawyerName() {
		return LawyerName;
	}

	public String getPlatform() {
		return Platform;
	}

	public String getSignCoordinate() {
		return SignCoordinate;
	}

	public String getSignPlace() {
		return SignPlace;
	}

	public String getSignTime() {
		return SignTime;
	}

	public String getStatus() {
		return Status;
	}

	public String getVillageID() {
		return VillageID;
	}

	public String getVillageName() {
		return VillageName;
	}

	public String getWorkMatters() {
		return WorkMatters;
	}

	public List<WorkType> getWorkTypeList() {
		return WorkTypeList;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setLawyerID(String lawyerID) {
		LawyerID = lawyerID;
	}

	public void setLawyerName(String lawyerName) {
		LawyerName = lawyerName;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}

	public void setSignCoordinate(String signCoordinate) {
		SignCoordinate = signCoordinate;
	}

	public void setSignPlace(String signPlace) {
		SignPlace = signPlace;
	}

	public void setSignTime(String signTime) {
		SignTime = signTime;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setVillageID(String villageID) {
		VillageID = villageID;
	}

	public void setVillageName(String villageName) {
		VillageName = villageName;
	}

	public void setWorkMatters(String workMatters) {
		WorkMatters = workMatters;
	}

	public void setWorkTypeList(List<WorkType> workTypeList) {
		WorkTypeList = workTypeList;
	}

	/**
	 * Inner, not static, so each entry needs an enclosing VillageWorkVo instance to be created. A
	 * field named WorkType sits inside the class of the same name, which Java allows.
	 */
	public class WorkType implements Serializable {

		private String ID;
		/**
		 * Primitive, so an entry reads 0 until setTimes is called.
		 */
		private int Times;
		/**
		 * Plain String; nothing checks that it matches any record's id.
		 */
		private String VillageSignId;
		private String WorkType;

		public String getID() {
			return ID;
		}

		public int getTimes() {
			return Times;
		}

		public String getVillageSignId() {
			return VillageSignId;
		}

		public String getWorkType() {
			return WorkType;
		}

		public void setID(String iD) {
			ID = iD;
		}

		public void setTimes(int times) {
			Times = times;
		}

		public void setVillageSignId(String villageSignId) {
			VillageSignId = villageSignId;
		}

		public void setWorkType(String workType) {
			WorkType = workType;
		}
	}
}
