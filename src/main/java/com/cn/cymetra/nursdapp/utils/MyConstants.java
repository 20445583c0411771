package com.cn.cymetra.nursdapp.utils;

/**
 * Name of the app's preference file and the keys stored in it.
 */
public class MyConstants {

	public static final String SP_NAME = "config";

	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_PHONE = "user_phone";
	// Login date, yyyyMMdd
	public static final String KEY_LONGING_TIME = "longing_time";
	public static final String KEY_isFirstRunning = "is_first_running";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_SEX = "user_sex";
	public static final String KEY_USER_AGE = "user_age";
	public static final String KEY_USER_ADDRESS = "user_address";
	// User id of the caregiver service
	public static final String KEY_VERIFY_UID = "verify_uid";
}
