/*
 * Models one page of medication reminders: a page count and a list of reminder records. Both the
 * outer bean and the page have setters for their data. Every reminder field except status can also
 * be set, so code can build or edit a reminder and pass it on, since the record is Serializable.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's medication reminders.
 */
public class Reminding {

	private DataEntity data;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		/**
		 * No setter, so it keeps the parsed value, or 0 on a page built in code.
		 */
		private int countPage;
		private List<Data> data;

		public void setData(List<Data> data) {
			this.data = data;
		}

		public int getCountPage() {
			return countPage;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One reminder. The times start with yyyy-MM-dd; slot holds H:mm times joined by "-".
		 */
		public static class Data implements Serializable {

			private String id;
			private String uid;
			private String drugs;
			private String dose;
			private String rate;
			private String create_time;
			private String end_time;
			/**
			 * For example "8:00-12:30-18:00" holds three times; splitting on "-" gives them one by
			 * one.
			 */
			private String slot;
			/**
			 * Only ever read; a reminder built in code leaves it null.
			 */
			private String status;

			public void setId(String id) {
				this.id = id;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setDrugs(String drugs) {
				this.drugs = drugs;
			}

			public void setDose(String dose) {
				this.dose = dose;
			}

			public void setRate(String rate) {
				this.rate = rate;
			}

			public void setCreate_time(String create_time) {
				this.create_time = create_time;
			}

			public void setEnd_time(String end_time) {
				this.end_time = end_time;
			}

			public void setSlot(String slot) {
				this.slot = slot;
			}

			public String getId() {
				return id;
			}

			public String getUid() {
				return uid;
			}

			public String getDrugs() {
				return drugs;
			}

			public String getDose() {
				return dose;
			}

			public String getRate() {
				return rate;
			}

			public String getCreate_time() {
				return create_time;
			}

			public String getEnd_time() {
				return end_time;
			}

			public String getSlot() {
				return slot;
			}

			public String getStatus() {
				return status;
			}
		}
	}
}
