/*
 * Wraps a list of districts, each a DistrictVo with a code, a name and its own child list, so
 * districts nest into a tree of any depth.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

public class DistrictInfoVo implements Serializable{

	private List<DistrictVo> districtInfo;

	public List<DistrictVo> getDistrictInfo() {
		return districtInfo;
	}

	public void setDistrictInfo(List<DistrictVo> districtInfo) {
		this.districtInfo = districtInfo;
	}

	/**
	 * An inner, non-static class: creating one outside DistrictInfoVo needs an enclosing instance,
	 * as in info.new DistrictVo(), and each instance keeps a reference to that enclosing object.
	 */
	public class DistrictVo implements Serializable{
		
		private List<DistrictVo> child;
		
		private String code;
		
		private String name;

		public List<DistrictVo> getChild() {
			return child;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public void setChild(List<DistrictVo> child) {
			this.child = child;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}
}
