/*
 * Holds drug search results nested as data.data, with countPage as the page total. The setters on
 * Drug and DataEntity let a result be built or replaced in code, not only parsed. Data entries are
 * Serializable, so one drug can go into an Intent.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The drugs found by a name search.
 */
public class Drug {

	private DataEntity data;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private int countPage;
		private List<Data> data;

		public int getCountPage() {
			return countPage;
		}

		public void setData(List<Data> data) {
			this.data = data;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One drug. price is float text.
		 */
		public static class Data implements Serializable {

			private String id;
			private String name;
			private String price;
			private String param;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getPrice() {
				return price;
			}

			public String getParam() {
				return param;
			}
		}
	}
}
