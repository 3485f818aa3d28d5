/*
 * Holds one tenant account record as a serializable bean. Every field is a private String or a
 * nullable wrapper, and each has a plain getter and setter that store or return the value with no
 * checks, defaults or conversion. Since no field is primitive, an unset number or flag reads back
 * as null rather than 0 or false, so callers must null-check before unboxing.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class TenantAccountVo implements Serializable {
	
	private String account;//租户账号
	private String accountName;//账号名称
	/**
	 * Integer rather than int, so null can mean the value was never set; no range of codes is
	 * enforced here.
	 */
	private Integer approve;//审批
	private String avatar;//头像
	private Integer category;//租户类别
	private String email;//邮箱
	private String enUserName;//用户姓名(英文)
	private String gender;//性别
	private Long id;//主键
	private String identity;//身份
	/**
	 * Exposed through getDeleted and setDeleted rather than isIsDeleted, so bean tools see a
	 * property named deleted rather than isDeleted.
	 */
	private Boolean isDeleted;//是否删除
	/**
	 * Nothing in this class increments it; whoever builds the object sets the whole count through
	 * setLoginCount.
	 */
	private Long loginCount;//登录次数
	private String mobile;//电话号码
	private String mpwxOpenId;//小程序唯一标识
	private String qq;//QQ
	private Long source;//来源
	/**
	 * Set independently of source; nothing here keeps the name in step with the code, so both must
	 * be updated together.
	 */
	private String sourceName;//来源名称
	private Integer status;//状态
	/**
	 * Likewise separate from status: changing status does not refresh this name.
	 */
	private String statusName;//状态名称
	private Long tenantId;//租户id
	private String tenantName;//租户名称
	private String userName;//用户姓名
	private String wechat;//微信
	private String wxOpenId;//微信唯一标识

	public String getAccount() {
		return account;
	}

	public String getAccountName() {
		return accountName;
	}

	public Integer getApprove() {
		return approve;
	}

	public String getAvatar() {
		return avatar;
	}

	public Integer getCategory() {
		return category;
	}

	/**
	 * Returns the boxed flag as it is, so a record with no value yields null, and unboxing that
	 * into a boolean throws NullPointerException.
	 */
	public Boolean getDeleted() {
		return isDeleted;
	}

	public String getEmail() {
		return email;
	}

	public String getEnUserName() {
		return enUserName;
	}

	public String getGender() {
		return gender;
	}

	public Long getId() {
		return id;
	}

	public String getIdentity() {
		return identity;
	}

	public Long getLoginCount() {
		return loginCount;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMpwxOpenId() {
		return mpwxOpenId;
	}

	public String getQq() {
		return qq;
	}

	public Long getSource() {
		return source;
	}

	public String getSourceName() {
		return sourceName;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getUserName() {
		return userName;
	}

	public String getWechat() {
		return wechat;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setApprove(Integer approve) {
		this.approve = approve;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnUserName(String enUserName) {
		this.enUserName = enUserName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setLoginCount(Long loginCount) {
		this.loginCount = loginCount;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMpwxOpenId(String mpwxOpenId) {
		this.mpwxOpenId = mpwxOpenId;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setSource(Long source) {
		this.source = source;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}
}
