package com.cn.cymetra.nursdapp.bean;

/**
 * The phone and password a new account is registered with.
 */
public class RegisterBean {

	private String phone;
	private String passwd;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPhone() {
		return phone;
	}

	public String getPasswd() {
		return passwd;
	}
}
