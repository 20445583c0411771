/*
 * Holds the list of service categories, each an id and a display name, as parsed from a reply.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * All service categories of the care service.
 */
public class Category {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
