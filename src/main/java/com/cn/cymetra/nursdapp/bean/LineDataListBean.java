/*
 * Holds a code and an array of LineData points, each a double count with a time string, read only
 * through getters.
 */
package com.cn.cymetra.nursdapp.bean;

public class LineDataListBean {

	private String code;
	private LineData[] data;
	
	
	public LineData[] getData() {
		return data;
	}

	public String getCode() {
		return code;
	}



	public class LineData
	{
		double count;
		String time;

		public String getTime() {
			return time;
		}

		public double getCount() {
			return count;
		}

		@Override
		public String toString() {
			return "LineData [time=" + time + ", count=" + count + "]";
		}

	}

}
