/*
 * Holds the parsed login reply: a code and message, plus on success the user's id and a list of
 * profile properties, each a pname/content pair.
 */
package com.cn.cymetra.nursdapp.bean;

import java.util.List;

/**
 * The login reply.
 */
public class Login {

	private String code;
	private String msg;
	private DataEntity data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private String id;
		private List<PropertyEntity> property;

		public String getId() {
			return id;
		}

		public List<PropertyEntity> getProperty() {
			return property;
		}

		/**
		 * One profile property: pname 1 name, 2 age, 3 sex ("1" female, "2" male), 4 address.
		 */
		public static class PropertyEntity {

			/**
			 * pname picks which profile field content holds, using the codes in the class comment;
			 * both stay strings as received.
			 */
			private String pname;
			private String content;

			/**
			 * With the setters, code can build a property itself as well as read one parsed from
			 * the reply.
			 */
			public void setPname(String pname) {
				this.pname = pname;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getPname() {
				return pname;
			}

			public String getContent() {
				return content;
			}
		}
	}
}
