/*
 * Appends endpoint paths to the shared bases of BaseUrlFactory. Login, third-party login, logout,
 * SMS code, registration, update check and push binding go under the interface base. The app
 * download link goes under the server base, with the package name as a query parameter.
 */
package com.belnemex.greencampus.framework.http.impl;

public class FrameworkUrlFactory extends BaseUrlFactory{
	
	/**
	 * Produces the interface base plus /login!login. Six of the eight builders are
	 * package-private; only getDownloadingAppUrl and getBindingPushServiceUrl are public.
	 */
	static String getLoginUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(getInterfaceBaseUrl());
	    sb.append("/login!login");
	    return sb.toString();
	}
	
	static String getThridPartLoginUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/login!manualLogin");
		return sb.toString();
	}
	
	static String getLoginOutUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/login!loginOut");
		return sb.toString();
	}
	static String getValidationCodeUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/login!getSmsCode");
		return sb.toString();
	}
	
	static String getRegisterUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/login!register");
		return sb.toString();
		
		
	}

	static String getCheckingUpdateUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/app!getLastAppInfo");
		return sb.toString();
	}
	
	public static String getDownloadingAppUrl(String appPkgName) {
		// Built by plain concatenation, so for pkgName x the result ends in
		// /stuunion/serv/appdownload?pkgName=x.
		return getServerBaseUrl() + "/appdownload?pkgName=" + appPkgName;
	}

	public static String getBindingPushServiceUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/user!initInstallationsId");
		return sb.toString();
	}

}
