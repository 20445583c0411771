/*
 * Holds a paged reply as plain data: a code and message, a page object with counts, and a list of
 * Data records. The outer class and both nested classes implement Serializable, so the whole tree
 * can be written with Java serialization, for example as an Intent extra. Only setters and getters
 * are present, with no checks, so unset fields stay null, or 0 for countPage.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a field changes it, and bytes written before cannot be read back.
 */
public class RecordListBean implements Serializable {

	private String code;
	private String msg;
	private DataEntity data;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DataEntity getData() {
		return data;
	}

	/**
	 * Must stay Serializable, since writing the outer object writes this one too, and a
	 * non-serializable member makes writeObject throw NotSerializableException.
	 */
	public static class DataEntity implements Serializable {

		private String count;
		private String currentPage;
		private int countPage;
		/**
		 * The List type itself is not Serializable, so the list object set here must be, as
		 * ArrayList is.
		 */
		private List<Data> data;

		public void setCount(String count) {
			this.count = count;
		}

		public void setCurrentPage(String currentPage) {
			this.currentPage = currentPage;
		}

		public void setCountPage(int countPage) {
			this.countPage = countPage;
		}

		public void setData(List<Data> data) {
			this.data = data;
		}

		public String getCount() {
			return count;
		}

		public String getCurrentPage() {
			return currentPage;
		}

		public int getCountPage() {
			return countPage;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One record; deposit, insurance and cost are stored as strings, not numbers, like every
		 * other field here except apid and status.
		 */
		public static class Data implements Serializable {

			private String id;
			private String uid;
			private String hid;
			/**
			 * Typed as Object, so any value set here must itself be serializable, or null, for
			 * writing the tree to succeed.
			 */
			private Object apid;
			private String rdname;
			private String nursing_grade;
			private String relation_id;
			private String deposit;
			private String insurance;
			private String cost;
			private String department;
			/**
			 * create_time and exit_time are text, so comparing them needs parsing first.
			 */
			private String create_time;
			private String exit_time;
			private String apname;
			private String diagnosis;
			/**
			 * Same rule as apid: any value set here must be serializable or null.
			 */
			private Object status;
			private String hname;

			public void setId(String id) {
				this.id = id;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setHid(String hid) {
				this.hid = hid;
			}

			public void setApid(Object apid) {
				this.apid = apid;
			}

			public void setRdname(String rdname) {
				this.rdname = rdname;
			}

			public void setNursing_grade(String nursing_grade) {
				this.nursing_grade = nursing_grade;
			}

			public void setRelation_id(String relation_id) {
				this.relation_id = relation_id;
			}

			public void setDeposit(String deposit) {
				this.deposit = deposit;
			}

			public void setInsurance(String insurance) {
				this.insurance = insurance;
			}

			public void setCost(String cost) {
				this.cost = cost;
			}

			public void setDepartment(String department) {
				this.department = department;
			}

			public void setCreate_time(String create_time) {
				this.create_time = create_time;
			}

			public void setExit_time(String exit_time) {
				this.exit_time = exit_time;
			}

			public void setApname(String apname) {
				this.apname = apname;
			}

			public void setDiagnosis(String diagnosis) {
				this.diagnosis = diagnosis;
			}

			public void setStatus(Object status) {
				this.status = status;
			}

			public void setHname(String hname) {
				this.hname = hname;
			}

			public String getId() {
				return id;
			}

			public String getUid() {
				return uid;
			}

			public String getHid() {
				return hid;
			}

			public Object getApid() {
				return apid;
			}

			public String getRdname() {
				return rdname;
			}

			public String getNursing_grade() {
				return nursing_grade;
			}

			public String getRelation_id() {
				return relation_id;
			}

			public String getDeposit() {
				return deposit;
			}

			public String getInsurance() {
				return insurance;
			}

			public String getCost() {
				return cost;
			}

			public String getDepartment() {
				return department;
			}

			public String getCreate_time() {
				return create_time;
			}

			public String getExit_time() {
				return exit_time;
			}

			public String getApname() {
				return apname;
			}

			public String getDiagnosis() {
				return diagnosis;
			}

			public Object getStatus() {
				return status;
			}

			public String getHname() {
				return hname;
			}
		}
	}
}
