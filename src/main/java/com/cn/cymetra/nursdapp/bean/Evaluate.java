package com.cn.cymetra.nursdapp.bean;

/**
 * The review counts of a carer: good, medium and complaints.
 */
public class Evaluate {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private String hao;
		private String zhong;
		private String cha;

		public String getHao() {
			return hao;
		}

		public String getZhong() {
			return zhong;
		}

		public String getCha() {
			return cha;
		}
	}
}
