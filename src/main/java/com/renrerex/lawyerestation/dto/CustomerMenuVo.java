/*
 * Holds one menu entry for a customer type: a name, an int style code and an int ordering id, with
 * plain accessors; the three ints read 0 and the name null until set.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class CustomerMenuVo implements Serializable{


	private int customerType; // 客户类型

	private String name;

	private int style; //风格

	private int typeId; //id 顺序

	public int getCustomerType() {
		return customerType;
	}

	public String getName() {
		return name;
	}


	public int getStyle() {
		return style;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

}
