/*
 * Describes one friend entry with its account, category, office and audit fields, exposed through
 * plain getters and setters that store values unchanged. All fields are object types, so each one
 * is null until set, and the two timestamps are DateVo objects. Unlike most of the other beans
 * here it does not implement Serializable.
 */
package com.renrerex.lawyerestation.dto;

public class CustomerFriendVo {

	private String alias; //好友别名
	private Long applyId; //申请单id
	private String avatar; //好友头像
	private Long categoryId; //好友分类id
	private String categoryName; //好友分类名称
	/**
	 * The DateVo passed to the setter is stored by reference, not copied, and the getter returns
	 * that same reference.
	 */
	private DateVo createTime; //创建时间
	private String creator; //创建人名称
	/**
	 * The field is named isDeleted, but its accessors are getDeleted and setDeleted, so bean
	 * tooling sees a property called deleted. Because the type is Boolean, getDeleted can return
	 * null, and unboxing that into a boolean throws a NullPointerException.
	 */
	private Boolean isDeleted; //是否删除
	private Long friendId; //好友扩展账号id
	private String friendName; //好友名称
	/**
	 * Separate from applyId even though both carry an application label; the bean does not check
	 * that they match.
	 */
	private Long id; //好友申请单id
	private String mender; //编辑人名称
	private String mobile; //好友扩展账号关联手机号
	private DateVo modifyTime; //编辑时间
	private String note; //好友备注
	private String officeName; //好友关联的律所名称
	private Long tenantAccountId; //好友扩展账号关联的租户账号id
	
	
	public String getAlias() {
		return alias;
	}
	public Long getApplyId() {
		return applyId;
	}
	public String getAvatar() {
		return avatar;
	}
	public Long getCategoryId() {
		return categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public DateVo getCreateTime() {
		return createTime;
	}
	public String getCreator() {
		return creator;
	}
	public Boolean getDeleted() {
		return isDeleted;
	}
	public Long getFriendId() {
		return friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public Long getId() {
		return id;
	}
	public String getMender() {
		return mender;
	}
	public String getMobile() {
		return mobile;
	}
	public DateVo getModifyTime() {
		return modifyTime;
	}
	public String getNote() {
		return note;
	}
	public String getOfficeName() {
		return officeName;
	}
	public Long getTenantAccountId() {
		return tenantAccountId;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setApplyId(Long applyId) {
		this.applyId = applyId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCreateTime(DateVo createTime) {
		this.createTime = createTime;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public void setDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public void setFriendId(Long friendId) {
		this.friendId = friendId;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setMender(String mender) {
		this.mender = mender;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setModifyTime(DateVo modifyTime) {
		this.modifyTime = modifyTime;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}
	public void setTenantAccountId(Long tenantAccountId) {
		this.tenantAccountId = tenantAccountId;
	}

}
