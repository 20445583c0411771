/*
 * Holds a paged reply as plain data: a code and message around a page object with totals and a
 * list of records. The types only store and return values through setters and getters; nothing is
 * checked or converted, so an unset field stays null, or 0 for countPage.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

public class CheckDetail {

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
	 * The page: count and currentPage are kept as text, while countPage is an int, so callers
	 * parse the first two themselves.
	 */
	public static class DataEntity {

		private String count;
		private String currentPage;
		private int countPage;
		/**
		 * Stays null until setData is called, so readers should check it before looping.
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
		 * One record; its dates and other values are kept as the strings received, with no parsing
		 * into dates or numbers.
		 */
		public static class Data {

			private String id;
			private String relation_id;
			/**
			 * Typed as Object, so it can hold a value of any type or null, and callers must check
			 * the type before casting.
			 */
			private Object report_id;
			private String check_date;
			private String out_date;
			private String check_doct;
			private String report_doct;
			private String diagnose;
			private String type;
			private String flag;
			private String result;

			public void setId(String id) {
				this.id = id;
			}

			public void setRelation_id(String relation_id) {
				this.relation_id = relation_id;
			}

			public void setReport_id(Object report_id) {
				this.report_id = report_id;
			}

			public void setCheck_date(String check_date) {
				this.check_date = check_date;
			}

			public void setOut_date(String out_date) {
				this.out_date = out_date;
			}

			public void setCheck_doct(String check_doct) {
				this.check_doct = check_doct;
			}

			public void setReport_doct(String report_doct) {
				this.report_doct = report_doct;
			}

			public void setDiagnose(String diagnose) {
				this.diagnose = diagnose;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setFlag(String flag) {
				this.flag = flag;
			}

			public void setResult(String result) {
				this.result = result;
			}

			public String getId() {
				return id;
			}

			public String getRelation_id() {
				return relation_id;
			}

			public Object getReport_id() {
				return report_id;
			}

			public String getCheck_date() {
				return check_date;
			}

			public String getOut_date() {
				return out_date;
			}

			public String getCheck_doct() {
				return check_doct;
			}

			public String getReport_doct() {
				return report_doct;
			}

			public String getDiagnose() {
				return diagnose;
			}

			public String getType() {
				return type;
			}

			public String getFlag() {
				return flag;
			}

			public String getResult() {
				return result;
			}
		}
	}
}
