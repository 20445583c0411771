/*
 * Holds the list of banner image urls. Both levels are Serializable, so the whole object can go
 * into an Intent or Bundle.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The banner images of the carousels.
 */
public class Advice implements Serializable {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data implements Serializable {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
