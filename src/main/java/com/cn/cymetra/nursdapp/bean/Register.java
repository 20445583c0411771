package com.cn.cymetra.nursdapp.bean;

/**
 * The register reply: code 10000 when the account was created, else msg says why.
 */
public class Register {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
