/*
 * Integer result codes compared against the resultCode of parsed response envelopes, as in the
 * RESULT_OK check after a re-login.
 */
package com.belnemex.greencampus.framework.http;

public class RequestResult {

	public static final int RESULT_INVALID = 103;
	public static final int RESULT_SYSTEM_ERROR = 0;
	public static final int RESULT_OK = 1;
	/**
	 * COMMENT_NOT_EXIST, RESULT_DATA_NULL and ValdationCode_Unregistered all have the value 4, so
	 * a code of 4 cannot be told apart by value alone.
	 */
	public static final int COMMENT_NOT_EXIST = 4;
	public static final int RESULT_PARAMS_ERROR = 2;
	public static final int RESULT_LOGIN_FAILED = 113;
	public static final int RESULT_NOT_EXIST = 112;

	public static final int RESULT_DATA_NULL = 4;

	public static final int RESULT_ILLEGAL_KEYWORD = 99;
	public static final int RESULT_PASSWORD_ERROR = 101;

	/**
	 * 验证码 已注册
	 */
	public static final int ValdationCode_Registered = 3;
	/**
	 * 验证码 未注册
	 */
	public static final int ValdationCode_Unregistered = 4;
	/**
	 * 验证码 提交过于频繁
	 */
	public static final int ValdationCode_Frequent = 601;
	/**
	 * 根据事实录入校验失败
	 */
	public static final int RESULT_PROVING_FAILED = 5;
	
}
