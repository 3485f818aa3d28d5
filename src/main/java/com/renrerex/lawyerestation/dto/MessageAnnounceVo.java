/*
 * Describes one announcement message together with its category, source, author, attachment and
 * per-account read state, through plain getters and setters that store values unchanged. Every
 * field is a wrapper or object type, so each one is null until set. The create, read and sent
 * times are DateVo objects held by reference.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class MessageAnnounceVo implements Serializable{

	private Long accountId; // 账号id
	
	/**
	 * Held as raw text; this class does not parse the JSON, so a malformed value is stored and
	 * returned as given.
	 */
	private String attachmentJson; // 公告的附件

	private String author; //公告消息作者
	
	/**
	 * category holds the column id as a Long and categoryName its label; the two are set
	 * separately and not kept in step.
	 */
	private Long category; // 公告栏目id
	
	private String categoryName; // 公告的目录
	
	private String content; // 公告消息内容
	
	private DateVo createTime; // 公告消息创建时间
	
	private Long id; // 公告消息id
	
	/**
	 * infoId is an Integer while id is a Long, so an info id above Integer.MAX_VALUE does not fit
	 * here.
	 */
	private Integer infoId; // 公告消息详情id
	
	private String infoName; // 公告消息名称

	/**
	 * The Boolean fields isDeleted and isRead are exposed as getDeleted/setDeleted and
	 * getRead/setRead, so bean tooling names the properties deleted and read. Either getter may
	 * return null, which throws a NullPointerException if unboxed into a boolean.
	 */
	private Boolean isDeleted; // 是否删除
	
	private Boolean isRead; // 是否阅读
	
	private String note; //备注
	
	/**
	 * readTime is not derived from isRead, so a message can carry one without the other.
	 */
	private DateVo readTime; // 阅读时间
	
	private DateVo sentTime; //发布时间
	
	private Integer source; // 公告消息来源
	
	private String sourceName; // 公告消息来源名称
	
	private String title; // 公告消息标题


	public Long getAccountId() {
		return accountId;
	}
	
	public String getAttachmentJson() {
		return attachmentJson;
	}

	public String getAuthor() {
		return author;
	}
	
	public Long getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getContent() {
		return content;
	}

	public DateVo getCreateTime() {
		return createTime;
	}

	public Boolean getDeleted() {
		return isDeleted;
	}

	public Long getId() {
		return id;
	}

	public Integer getInfoId() {
		return infoId;
	}

	public String getInfoName() {
		return infoName;
	}

	public String getNote() {
		return note;
	}

	public Boolean getRead() {
		return isRead;
	}

	public DateVo getReadTime() {
		return readTime;
	}

	public DateVo getSentTime() {
		return sentTime;
	}

	public Integer getSource() {
		return source;
	}

	public String getSourceName() {
		return sourceName;
	}
	public String getTitle() {
		return title;
	}
	

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	
	public void setAttachmentJson(String attachmentJson) {
		this.attachmentJson = attachmentJson;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setCategory(Long category) {
		this.category = category;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public void setCreateTime(DateVo createTime) {
		this.createTime = createTime;
	}

	public void setDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInfoId(Integer infoId) {
		this.infoId = infoId;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public void setReadTime(DateVo readTime) {
		this.readTime = readTime;
	}

	public void setSentTime(DateVo sentTime) {
		this.sentTime = sentTime;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
