package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * The doctors of a hospital. Each entry is the full doctor record.
 */
public class DoctorNameList {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<PhysicianBean.PhysicianData> data;

		public List<PhysicianBean.PhysicianData> getData() {
			return data;
		}
	}
}
