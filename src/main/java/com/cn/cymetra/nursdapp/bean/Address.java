/*
 * Holds the user's delivery addresses as parsed from a reply, nested as data.data. Data entries
 * are Serializable, so one can be put in an Intent. id has no setter, so it is filled only by
 * parsing.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's delivery addresses.
 */
public class Address {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		/**
		 * Null when the reply has no data array.
		 */
		private List<Data> data;

		public List<Data> getData() {
			return data;
		}

		/**
		 * One address. use "1" marks the default one.
		 */
		public static class Data implements Serializable {

			/**
			 * Only a getter here; the value comes from the parsed JSON.
			 */
			private String id;
			private String uid;
			private String name;
			private String tel;
			private String addr;
			private String use;

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setTel(String tel) {
				this.tel = tel;
			}

			public void setAddr(String addr) {
				this.addr = addr;
			}

			public void setUse(String use) {
				this.use = use;
			}

			public String getId() {
				return id;
			}

			public String getUid() {
				return uid;
			}

			public String getName() {
				return name;
			}

			public String getTel() {
				return tel;
			}

			public String getAddr() {
				return addr;
			}

			public String getUse() {
				return use;
			}
		}
	}
}
