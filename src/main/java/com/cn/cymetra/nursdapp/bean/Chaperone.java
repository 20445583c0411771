/*
 * Holds one page of carers as parsed from a reply: countpage is the page total and data holds the
 * carers of this page. All fields are read-only and filled by parsing. Data and its category_list
 * entries are Serializable, so a carer can be put in an Intent or Bundle whole.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of carers. countpage sits at the top level here.
 */
public class Chaperone {

	private int countpage;
	private List<Data> data;

	public int getCountpage() {
		return countpage;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * One carer. sex "1" is male; education and marry are digit codes.
	 */
	public static class Data implements Serializable {

		private String id;
		private String cid;
		private String name;
		private String sex;
		private String age;
		private String desc;
		private String education;
		private String marry;
		private String place;
		private String year;
		private String head_url;
		/**
		 * Only name is kept for each entry; the field is null if the reply omits the list.
		 */
		private List<Category_list> category_list;

		public String getId() {
			return id;
		}

		public String getCid() {
			return cid;
		}

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getAge() {
			return age;
		}

		public String getDesc() {
			return desc;
		}

		public String getEducation() {
			return education;
		}

		public String getMarry() {
			return marry;
		}

		public String getPlace() {
			return place;
		}

		public String getYear() {
			return year;
		}

		public String getHead_url() {
			return head_url;
		}

		public List<Category_list> getCategory_list() {
			return category_list;
		}

		public static class Category_list implements Serializable {

			private String name;

			public String getName() {
				return name;
			}
		}
	}
}
