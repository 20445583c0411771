package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * One page of the doctor's orders during a hospital stay.
 */
public class HospitalAdvice {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private int countPage;
		private List<Data> data;

		public int getCountPage() {
			return countPage;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One order. content holds its lines joined by a backslash and n.
		 */
		public static class Data {

			private String create_time;
			private String status;
			private String dname;
			private String nname;
			private String content;

			public String getCreate_time() {
				return create_time;
			}

			public String getStatus() {
				return status;
			}

			public String getDname() {
				return dname;
			}

			public String getNname() {
				return nname;
			}

			public String getContent() {
				return content;
			}
		}
	}
}
