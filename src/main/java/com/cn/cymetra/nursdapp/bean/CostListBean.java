package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * One page of the billed items of a hospital stay.
 */
public class CostListBean {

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
		 * One billed item. The prices are float text.
		 */
		public static class Data {

			private String name;
			private String unit_price;
			private String count_price;

			public String getName() {
				return name;
			}

			public String getUnit_price() {
				return unit_price;
			}

			public String getCount_price() {
				return count_price;
			}
		}
	}
}
