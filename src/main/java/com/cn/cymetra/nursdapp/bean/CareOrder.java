/*
 * Holds one page of care orders as parsed from a reply: countpage gives the number of pages and
 * data holds the orders of this page. Data doubles as the booking form. Its setters fill the
 * fields a booking sends, while id, orderid, create_time, staff_name and status have only getters,
 * so they are filled only by parsing.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's care orders. countpage sits at the top level here.
 */
public class CareOrder {

	/**
	 * Stays 0 if the reply lacks it; Gson matches the lowercase name countpage.
	 */
	private int countpage;
	private List<Data> data;

	public int getCountpage() {
		return countpage;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * One care order, also the form sent when booking.
	 */
	public static class Data implements Serializable {

		private String id;
		private String orderid;
		private String create_time;
		private String uid;
		private String name;
		private String phone;
		private String addr;
		private String type;
		private String staff_name;
		private String time;
		/**
		 * price is text, not a number, so callers must parse it themselves.
		 */
		private String price;
		/**
		 * status has no setter, so a newly built booking form leaves it null.
		 */
		private String status;
		private String remark;
		private String cid;
		private String sid;

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getId() {
			return id;
		}

		public String getOrderid() {
			return orderid;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddr() {
			return addr;
		}

		public String getType() {
			return type;
		}

		public String getStaff_name() {
			return staff_name;
		}

		public String getTime() {
			return time;
		}

		public String getPrice() {
			return price;
		}

		public String getStatus() {
			return status;
		}

		public String getRemark() {
			return remark;
		}

		public String getCid() {
			return cid;
		}

		public String getSid() {
			return sid;
		}
	}
}
