package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * One page of news articles of one type.
 */
public class News {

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
		 * One article. head is the picture, url the article page.
		 */
		public static class Data {

			private String title;
			private String source;
			private String content;
			private String head;
			private String url;

			public String getTitle() {
				return title;
			}

			public String getSource() {
				return source;
			}

			public String getContent() {
				return content;
			}

			public String getHead() {
				return head;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
