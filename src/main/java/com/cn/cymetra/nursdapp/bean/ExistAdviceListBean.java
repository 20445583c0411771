/*
 * Holds a paged list reply as plain data: a code and message, a page object with count, current
 * page and page count, and a list of DataEntity1 records. Only setters and getters are present,
 * with no checks, so unset fields stay null, or 0 for countPage.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

public class ExistAdviceListBean {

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
	 * count and currentPage are strings and countPage is an int, so callers parse the first two
	 * before doing arithmetic.
	 */
	public static class DataEntity {

		private String count;
		private String currentPage;
		private int countPage;
		/**
		 * Null until setData is called.
		 */
		private List<DataEntity1> data;

		public void setCount(String count) {
			this.count = count;
		}

		public void setCurrentPage(String currentPage) {
			this.currentPage = currentPage;
		}

		public void setCountPage(int countPage) {
			this.countPage = countPage;
		}

		public void setData(List<DataEntity1> data) {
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

		public List<DataEntity1> getData() {
			return data;
		}

		/**
		 * One record of ten string fields, including create_time, which is kept as text rather
		 * than a parsed date.
		 */
		public static class DataEntity1 {

			private String id;
			private String hid;
			private String did;
			private String content;
			private String result;
			private String create_time;
			/**
			 * status is a string, so compare it with equals, not ==.
			 */
			private String status;
			/**
			 * Every id here is text, so ids compare as strings; for example "10" sorts before "9".
			 */
			private String uid;
			private String hname;
			private String dname;

			public void setId(String id) {
				this.id = id;
			}

			public void setHid(String hid) {
				this.hid = hid;
			}

			public void setDid(String did) {
				this.did = did;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public void setResult(String result) {
				this.result = result;
			}

			public void setCreate_time(String create_time) {
				this.create_time = create_time;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setHname(String hname) {
				this.hname = hname;
			}

			public void setDname(String dname) {
				this.dname = dname;
			}

			public String getId() {
				return id;
			}

			public String getHid() {
				return hid;
			}

			public String getDid() {
				return did;
			}

			public String getContent() {
				return content;
			}

			public String getResult() {
				return result;
			}

			public String getCreate_time() {
				return create_time;
			}

			public String getStatus() {
				return status;
			}

			public String getUid() {
				return uid;
			}

			public String getHname() {
				return hname;
			}

			public String getDname() {
				return dname;
			}
		}
	}
}
