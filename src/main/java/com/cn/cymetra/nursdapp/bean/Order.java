/*
 * Models one page of drug orders parsed from a reply: a page count and a list of order records.
 * Each record is Serializable, so it can be put in an Intent extra or Bundle. Its setters let the
 * same class be filled in as the order form that is sent.
 */
package com.cn.cymetra.nursdapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's drug orders.
 */
public class Order {

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		/**
		 * Total page count, which a caller can compare with the pages already read to decide
		 * whether to load another.
		 */
		private int countPage;
		private List<Data> data;

		public int getCountPage() {
			return countPage;
		}

		public List<Data> getData() {
			return data;
		}

		/**
		 * One drug order, also the form sent when ordering. count is the total price.
		 */
		public static class Data implements Serializable {

			/**
			 * id, create_time and plogo have no setters, so they only ever hold values from a
			 * parsed reply and stay null on a record built as a form.
			 */
			private String id;
			private String orderid;
			private String create_time;
			private String uid;
			private String pid;
			private String product;
			private String num;
			/**
			 * num, count and price are all kept as text; any arithmetic needs a parse first, and
			 * that parse must handle empty or bad text.
			 */
			private String count;
			private String price;
			private String receive;
			private String tel;
			private String addr;
			private String source;
			private String status;
			private String plogo;

			public void setOrderid(String orderid) {
				this.orderid = orderid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public void setPid(String pid) {
				this.pid = pid;
			}

			public void setProduct(String product) {
				this.product = product;
			}

			public void setNum(String num) {
				this.num = num;
			}

			public void setCount(String count) {
				this.count = count;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public void setReceive(String receive) {
				this.receive = receive;
			}

			public void setTel(String tel) {
				this.tel = tel;
			}

			public void setAddr(String addr) {
				this.addr = addr;
			}

			public void setSource(String source) {
				this.source = source;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public String getId() {
				return id;
			}

			public String getOrderid() {
				return orderid;
			}

			public String getCreate_time() {
				return create_time;
			}

			public String getUid() {
				return uid;
			}

			public String getPid() {
				return pid;
			}

			public String getProduct() {
				return product;
			}

			public String getNum() {
				return num;
			}

			public String getCount() {
				return count;
			}

			public String getPrice() {
				return price;
			}

			public String getReceive() {
				return receive;
			}

			public String getTel() {
				return tel;
			}

			public String getAddr() {
				return addr;
			}

			public String getSource() {
				return source;
			}

			public String getStatus() {
				return status;
			}

			public String getPlogo() {
				return plogo;
			}
		}
	}
}
