/*
 * Parses the hospital list reply nested as data.data. Each entry carries an id and a display name
 * and has no setters.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * The hospitals a consultation can go to.
 */
public class HospitalListBean {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<Data> data;

		public List<Data> getData() {
			return data;
		}

		public static class Data {

			private String id;
			private String name;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		}
	}
}
