/*
 * Gathers the fields of one consultation record into a single flat bean: user contact and profile
 * data, the lawyer's name, id and portrait, a location chain from province down to village,
 * appointment details, message content and status values. Every member is a private field with a
 * matching getter and setter that store and return the value unchanged, with no checks or
 * conversions. Numeric ids and counters are int primitives, so an unset one reads 0 rather than
 * null. Every text value, times included, is a String that stays null until set.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class ConsultVo implements Serializable{

	private String adoption;
	
	private String appointmentAddress;
	
	private String appointmentContent;
	
	/**
	 * Stored as an int code, unlike the String meetingState and userMeetingState fields; this
	 * class does not interpret its values.
	 */
	private int appointmentStatus; //见面预约状态

	/**
	 * Kept as a String, so no date format is enforced; whatever text the setter receives is
	 * returned as is.
	 */
	private String appointmentTime;
	
	private String cellphoneNumber;
	
	/**
	 * Province, city, county, town and village each have an int id field; town, village and county
	 * also have a name field, but province and city do not.
	 */
	private int cityId;
	
	private String content;
	
	private int countyId;

	private String createTime;
	
	private String dept;

	/**
	 * Separate from id and messageId; the three ids are independent and nothing here keeps them in
	 * step.
	 */
	private int erid; //咨询id
	
	private String fileUrl;
	
	private int id;

	private String lawyerHeadPortrait;
	
	private int lawyerId;
	
	private String lawyerMsg;
	
	private String lawyerName;
	
	private String meetingState;
	
	/**
	 * messageContent and messageId match the names used in ConsultMessageVo, but here there is
	 * just one of each, so this bean carries a single message's content at most.
	 */
	private String messageContent;
	
	private int messageId;
	
	/**
	 * Kept independent of readTag, which is a String; neither value is derived from the other.
	 */
	private int messageStatus;

	private String modifyTime;

	private String nickname;
	
	/**
	 * Plain int with no bounds check, so a negative value is stored as given.
	 */
	private int offset;
	
	private int provinceId;
	
	private String readTag;
	
	/**
	 * realName and realname are two distinct fields whose accessors differ only in the case of one
	 * letter (getRealName versus getRealname). A value written through one pair is not visible
	 * through the other.
	 */
	private String realName;
	
	private String realname;
	
	private String refuseContent;
	
	/**
	 * An int that reads 0 until set; the class gives its values no meaning.
	 */
	private int replayOnce;

	private String responseState;
	
	private String satisfaction;
	
	private String servingTheCommunity;
	
	/**
	 * Despite the List in its name this is a single String, not a collection.
	 */
	private String servingTheCommunityList;
	
	private String status;
	
	private String submitTime;
	
	private int tag;
	
	private int townId;
	
	private String townName;
	
	private String type;
	
	private String userHeadPortrait;
	
	private String userMeetingState;
	
	private int villageId;
	
	private String villageName;
	
	/**
	 * Declared after villageName, out of the alphabetical order the other fields follow, yet its
	 * getter and setter sit in alphabetical place among the accessors; field order has no effect
	 * on behaviour.
	 */
	private String countyName;
	
	private String wechatNumber;



	public String getAdoption() {
		return adoption;
	}

	public String getAppointmentAddress() {
		return appointmentAddress;
	}

	public String getAppointmentContent() {
		return appointmentContent;
	}

	public int getAppointmentStatus() {
		return appointmentStatus;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	public int getCityId() {
		return cityId;
	}

	public String getContent() {
		return content;
	}

	public int getCountyId() {
		return countyId;
	}

	public String getCountyName() {
		return countyName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDept() {
		return dept;
	}

	public int getErid() {
		return erid;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public int getId() {
		return id;
	}

	public String getLawyerHeadPortrait() {
		return lawyerHeadPortrait;
	}

	public int getLawyerId() {
		return lawyerId;
	}

	public String getLawyerMsg() {
		return lawyerMsg;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public String getMeetingState() {
		return meetingState;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public String getNickname() {
		return nickname;
	}

	public int getOffset() {
		return offset;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public String getReadTag() {
		return readTag;
	}

	public String getRealName() {
		return realName;
	}

	public String getRealname() {
		return realname;
	}

	public String getRefuseContent() {
		return refuseContent;
	}

	public int getReplayOnce() {
		return replayOnce;
	}

	public String getResponseState() {
		return responseState;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public String getServingTheCommunity() {
		return servingTheCommunity;
	}

	public String getServingTheCommunityList() {
		return servingTheCommunityList;
	}

	public String getStatus() {
		return status;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public int getTag() {
		return tag;
	}
	public int getTownId() {
		return townId;
	}
	public String getTownName() {
		return townName;
	}
	public String getType() {
		return type;
	}
	public String getUserHeadPortrait() {
		return userHeadPortrait;
	}
	public String getUserMeetingState() {
		return userMeetingState;
	}


	public int getVillageId() {
		return villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public String getWechatNumber() {
		return wechatNumber;
	}

	/**
	 * Setters assign without validation or copying. Passing null to a String setter clears that
	 * value, and the int setters accept any value, negatives included.
	 */
	public void setAdoption(String adoption) {
		this.adoption = adoption;
	}

	public void setAppointmentAddress(String appointmentAddress) {
		this.appointmentAddress = appointmentAddress;
	}

	public void setAppointmentContent(String appointmentContent) {
		this.appointmentContent = appointmentContent;
	}

	public void setAppointmentStatus(int appointmentStatus) {
		this.appointmentStatus = appointmentStatus;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public void setCellphoneNumber(String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public void setErid(int erid) {
		this.erid = erid;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLawyerHeadPortrait(String lawyerHeadPortrait) {
		this.lawyerHeadPortrait = lawyerHeadPortrait;
	}

	public void setLawyerId(int lawyerId) {
		this.lawyerId = lawyerId;
	}

	public void setLawyerMsg(String lawyerMsg) {
		this.lawyerMsg = lawyerMsg;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public void setMeetingState(String meetingState) {
		this.meetingState = meetingState;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public void setReadTag(String readTag) {
		this.readTag = readTag;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setRefuseContent(String refuseContent) {
		this.refuseContent = refuseContent;
	}
	public void setReplayOnce(int replayOnce) {
		this.replayOnce = replayOnce;
	}
	public void setResponseState(String responseState) {
		this.responseState = responseState;
	}
	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}
	
	public void setServingTheCommunity(String servingTheCommunity) {
		this.servingTheCommunity = servingTheCommunity;
	}

	public void setServingTheCommunityList(String servingTheCommunityList) {
		this.servingTheCommunityList = servingTheCommunityList;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setTownId(int townId) {
		this.townId = townId;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}
	
	/**
	 * type here is a String, whereas ConsultMessageVo keeps its type as an int, so values can't be
	 * copied between the two without conversion.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setUserHeadPortrait(String userHeadPortrait) {
		this.userHeadPortrait = userHeadPortrait;
	}
	public void setUserMeetingState(String userMeetingState) {
		this.userMeetingState = userMeetingState;
	}


	public void setVillageId(int villageId) {
		this.villageId = villageId;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public void setWechatNumber(String wechatNumber) {
		this.wechatNumber = wechatNumber;
	}
	

}
