/*
 * Describes the newest app release returned by the update check, with ApplicationData as its
 * response envelope.
 */
package com.belnemex.greencampus.framework.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationDetail {
	@Expose
	public String appName;

	@Expose
	public String description;

	@Expose
	public String versionName;

	@Expose
	@SerializedName(value = "versionNumber")
	public int versionCode = -1;
	
	@Expose
	public String pkgName;
	
	public static class ApplicationData extends JsonData<ApplicationDetail> {}
}
