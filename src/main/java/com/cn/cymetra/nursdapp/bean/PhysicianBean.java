/*
 * Holds a paged reply: a code, a message, a top-level countpage, and a data page with its own
 * countPage and an array of PhysicianData. Only getters are present.
 */
package com.cn.cymetra.nursdapp.bean;

public class PhysicianBean {

	private String code;
	private String msg;
	/**
	 * Separate from data.countPage; nothing here keeps the two in step.
	 */
	private int countpage;
	private PhysicianPage data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public PhysicianPage getData() {
		return data;
	}

	public int getCountpage() {
		return countpage;
	}

	/**
	 * The reply's data object: one page of doctors and the page count.
	 */
	public class PhysicianPage {
		private int countPage;
		/**
		 * Null until filled; getData returns this same array, so changes made through it show
		 * here.
		 */
		private PhysicianData[] data;

		public int getCountPage() {
			return countPage;
		}

		public PhysicianData[] getData() {
			return data;
		}
	}

	/**
	 * Like PhysicianPage, a non-static inner class, so each instance needs an enclosing
	 * PhysicianBean.
	 */
	public class PhysicianData {
		private String id; // ID
		private String age;
		private String name; // 姓名
		private String hid;
		private String department;
		private String position; // 职位
		private String desc; // 简介
		private String status; // 状态
		private String is_del;
		private String head_url; // 头像地址

		/**
		 * Lists every field except age.
		 */
		@Override
		public String toString() {
			return "PhysicianData [id=" + id + ", name=" + name + ", hid=" + hid + ", department=" + department
					+ ", position=" + position + ", desc=" + desc + ", status=" + status + ", is_del=" + is_del
					+ ", head_url=" + head_url + "]";
		}

		public String getId() {
			return id;
		}

		public String getAge() {
			return age;
		}

		public String getName() {
			return name;
		}

		public String getHid() {
			return hid;
		}

		public String getDepartment() {
			return department;
		}

		public String getPosition() {
			return position;
		}

		public String getDesc() {
			return desc;
		}

		public String getStatus() {
			return status;
		}

		public String getIs_del() {
			return is_del;
		}

		public String getHead_url() {
			return head_url;
		}

	}
}
