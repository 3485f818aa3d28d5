/*
 * Holds a user's profile fields and a list of category entries. It adds getField, which reads any
 * public no-argument getter by property name through reflection instead of a fixed getter.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

public class UserProfileVo implements Serializable{

	private String name;

	private String mobile;

	private String gender;

	private String wechat;

	private String qq;

	private String email;

	private String licenseNo;

	private String lawyerCategory;

	private List<LawyerCategory> lawyerCategoryList;

	/**
	 * Builds the getter name by upper-casing the first letter and prefixing get, so "licenseNo"
	 * resolves to getLicenseNo; an empty name makes substring throw before any lookup. A missing
	 * getter returns "". If getMethod throws SecurityException, method stays null and invoke
	 * throws NullPointerException, which the second catch also turns into "".
	 */
	private Object invokeMethod(Object owner, String methodName, Object[] args) {
		Class ownerClass = owner.getClass();
		methodName = methodName.substring(0, 1).toUpperCase()
				+ methodName.substring(1);
		Method method = null;
		try {
			method = ownerClass.getMethod("get" + methodName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
			return "";
		}
		try {
			// Returns the getter's result unchanged, so a field that was never set comes back as
			// null, not "".
			return method.invoke(owner);
		} catch (Exception e) {
			return "";
		}
	}

	public String getEmail() {
		return email;
	}

	public Object getField(String field) {
		return invokeMethod(this, field, null);
	}

	public String getGender() {
		return gender;
	}

	public String getLawyerCategory() {
		return lawyerCategory;
	}

	public List<LawyerCategory> getLawyerCategoryList() {
		return lawyerCategoryList;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getQq() {
		return qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLawyerCategory(String lawyerCategory) {
		this.lawyerCategory = lawyerCategory;
	}

	public void setLawyerCategoryList(List<LawyerCategory> lawyerCategoryList) {
		this.lawyerCategoryList = lawyerCategoryList;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	/**
	 * Inner, not static, so each instance needs an enclosing UserProfileVo. Its getId and setId
	 * read and write lawyerCategoryId, which makes the bean property id.
	 */
	public class LawyerCategory implements Serializable {
		private int lawyerCategoryId;

		private String name;

		public int getId() {
			return this.lawyerCategoryId;
		}

		public String getName() {
			return this.name;
		}

		public void setId(int id) {
			this.lawyerCategoryId = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
