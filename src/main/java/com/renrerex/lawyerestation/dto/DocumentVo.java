/*
 * Describes one entry in a document tree, marked by isDirectory as a directory or a file, with its
 * own id, a parentId, an infoId, a path, a URL and permission flags, all through plain accessors.
 * Tree links are by id only: parentId names the parent and nodePath is a separate String, and
 * nothing here checks that they agree.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class DocumentVo implements Serializable{

	/**
	 * The fields isCaseUnderFile, isDirectory and isFixedFile have getters isCaseUnderFile,
	 * isDirectory and isFixedFile but setters setCaseUnderFile, setDirectory and setFixedFile.
	 * Bean tooling therefore reads them as the properties caseUnderFile, directory and fixedFile.
	 */
	private boolean isCaseUnderFile;

	private boolean deletable;
	
	private boolean isDirectory;
	
	private String directoryName;
	
	private boolean editable;
	
	/**
	 * fileId is an int while id, infoId and parentId are longs, so a value above Integer.MAX_VALUE
	 * cannot be stored in fileId.
	 */
	private int fileId;
	
	private String icon;
	
	private long id;
	
	private String identity;
	
	private long infoId;
	
	private boolean isFixedFile;
	
	private String nodePath;
	
	/**
	 * As a primitive long it reads 0 when unset, so an unset parent cannot be told apart from a
	 * parent id of 0.
	 */
	private long parentId;
	
	private String source;
	
	private String url;

	public String getDirectoryName() {
		return directoryName;
	}

	public int getFileId() {
		return fileId;
	}

	public String getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getIdentity() {
		return identity;
	}

	public long getInfoId() {
		return infoId;
	}
	
	public String getNodePath() {
		return nodePath;
	}

	public long getParentId() {
		return parentId;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}
	


	public boolean isCaseUnderFile() {
		return isCaseUnderFile;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isFixedFile() {
		return isFixedFile;
	}

	public void setCaseUnderFile(boolean isCaseUnderFile) {
		this.isCaseUnderFile = isCaseUnderFile;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFixedFile(boolean isFixedFile) {
		this.isFixedFile = isFixedFile;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setInfoId(long infoId) {
		this.infoId = infoId;
	}


	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
