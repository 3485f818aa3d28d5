/*
 * Holds one message of a consultation conversation as plain fields with getters and setters, with
 * no logic beyond storing values. The times and the read tag are kept as strings exactly as given.
 * The id, messageId and type fields are int primitives, so each reads 0 until set.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class ConsultMessageVo implements Serializable{

	private String commenterRole; //消息发送者
	
	private String createTime; //创建时间

	private int id; //消息id
	
	private String messageContent; //消息内容
	
	/**
	 * Kept apart from id even though both carry the same label; setting one never changes the
	 * other.
	 */
	private int messageId; //消息id

	private String modifyTime; //更新时间

	private String readTag; //消息状态
	
	private int type; //消息类型
	
	/**
	 * Starts false on every new instance, so it stays false until setShowTime(true) is called.
	 */
	private boolean showTime = false;
	
	public String getCommenterRole() {
		return commenterRole;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getId() {
		return id;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public String getReadTag() {
		return readTag;
	}

	public int getType() {
		return type;
	}

	
	public boolean isShowTime() {
		return showTime;
	}

	public void setCommenterRole(String commenterRole) {
		this.commenterRole = commenterRole;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setReadTag(String readTag) {
		this.readTag = readTag;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public void setType(int type) {
		this.type = type;
	}

}
