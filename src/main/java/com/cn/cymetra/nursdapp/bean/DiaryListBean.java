/*
 * Holds one page of medication diary entries nested as data.data, with countPage giving the page
 * total.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * One page of the medication diary.
 */
public class DiaryListBean {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		/**
		 * Stays 0 when the reply omits it.
		 */
		private int countPage;
		private List<Data> data;

		public int getCountPage() {
			return countPage;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One diary entry. status "0" is not answered yet.
		 */
		public static class Data {

			private String id;
			private String time;
			private String num;
			private String status;

			/**
			 * This is the only setter, so status is the one field that can be changed in place on
			 * a parsed entry.
			 */
			public void setStatus(String status) {
				this.status = status;
			}

			public String getId() {
				return id;
			}

			public String getTime() {
				return time;
			}

			public String getNum() {
				return num;
			}

			public String getStatus() {
				return status;
			}
		}
	}
}
