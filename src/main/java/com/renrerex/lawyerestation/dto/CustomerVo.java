/*
 * Carries one customer's summary: contact details, category, contract status and contract period,
 * through plain getters and setters with no checks. The contract start and end are DateVo
 * references and the id is a Long, so all three are null until set. The constractStatus and type
 * fields are ints that read 0 when unset.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class CustomerVo implements Serializable{

	private String avatar; // 	头像

	private String categoryName; // 	分类名称

	/**
	 * Spelled constractStatus in the field and its accessors, so bean tooling and serializers that
	 * go by accessor names see the property constractStatus.
	 */
	private int constractStatus; // 合同状态

	/**
	 * Nothing here compares the end with the start, so an end before the start is stored as given.
	 */
	private DateVo contractEndTime;

	private DateVo contractStartTime;

	private Long id;

	private String linkman; // 	联系人

	private String mandatorName; // 委托人名称

	/**
	 * phone and tel are separate fields; neither falls back to the other.
	 */
	private String phone;

	private String status;

	private String tel;

	private int type; // 客户类型

	public String getAvatar() {
		return avatar;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public int getConstractStatus() {
		return constractStatus;
	}

	
	public DateVo getContractEndTime() {
		return contractEndTime;
	}

	public DateVo getContractStartTime() {
		return contractStartTime;
	}

	public Long getId() {
		return id;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getMandatorName() {
		return mandatorName;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public String getTel() {
		return tel;
	}

	public int getType() {
		return type;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setConstractStatus(int constractStatus) {
		this.constractStatus = constractStatus;
	}

	public void setContractEndTime(DateVo contractEndTime) {
		this.contractEndTime = contractEndTime;
	}

	public void setContractStartTime(DateVo contractStartTime) {
		this.contractStartTime = contractStartTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setMandatorName(String mandatorName) {
		this.mandatorName = mandatorName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setType(int type) {
		this.type = type;
	}
}
