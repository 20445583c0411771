package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The family members linked to the user.
 */
public class Relevance {

	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * One family member. use "1" marks the one in use.
	 */
	public static class DataEntity implements Serializable {

		private String fid;
		private String fname;
		private String use;

		public String getFid() {
			return fid;
		}

		public String getFname() {
			return fname;
		}

		public String getUse() {
			return use;
		}
	}
}
