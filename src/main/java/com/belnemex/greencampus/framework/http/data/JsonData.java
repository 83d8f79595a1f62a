/*
 * The common JSON response envelope: request time, status flag, result code and message, plus a
 * data part whose type each subclass fixes.
 */
package com.belnemex.greencampus.framework.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonData<T> {
	@Expose
	@SerializedName(value = "requestTime")
	public String mRequestTime;

	@Expose
	@SerializedName(value = "statusCode")
	public boolean mStatusCode;

	@Expose
	@SerializedName(value = "data")
	public T mData;

	@Expose
	@SerializedName(value = "resultCode")
	public int mResultCode;

	@Expose
	@SerializedName(value = "resultMsg")
	public String mResultMsg;
	
	/**
	 * Not exposed, so it is never filled from JSON. It stays 1 unless bindPushService copies the
	 * result code of a rejected re-login into it.
	 */
	public int mLoginCode = 1;

	public static class StringData extends JsonData<String> {
	}
}
