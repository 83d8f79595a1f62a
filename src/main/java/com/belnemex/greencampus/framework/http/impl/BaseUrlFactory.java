/*
 * Builds server URLs from a fixed scheme, a host and port taken from system properties, and a
 * shared /stuunion prefix. There is one base each for the client interface, for web views and for
 * server downloads; the three differ only in their last segment, /client, /webview or /serv.
 */
package com.belnemex.greencampus.framework.http.impl;

public abstract class BaseUrlFactory {
	
	private static final String SCHEME = "http";
	/**
	 * Host and port are read once, when the class initializes, so setting either property after
	 * that has no effect on any URL built here.
	 */
	private static final String HOST = System.getProperty("greencampus.server.host", "app-server.example");
	private static final String PORT = System.getProperty("greencampus.server.port", "80");
	private static final String COMMON_PATH = "/stuunion";
	private static final String INTERFACE_PATH = "/client";
	private static final String WEB_PATH = "/webview";
	private static final String SERV_PATH = "/serv";

	protected static String getInterfaceBaseUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(SCHEME);
		sb.append("://");
		sb.append(HOST);
		sb.append(":");
		sb.append(PORT);
		sb.append(COMMON_PATH);
		sb.append(INTERFACE_PATH);
		return sb.toString();
	}
	
	protected static String getWebBaseUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(SCHEME);
		sb.append("://");
		sb.append(HOST);
		sb.append(":");
		sb.append(PORT);
		sb.append(COMMON_PATH);
		sb.append(WEB_PATH);
		return sb.toString();
	}
	
	protected static String getServerBaseUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(SCHEME);
		sb.append("://");
		sb.append(HOST);
		sb.append(":");
		sb.append(PORT);
		sb.append(COMMON_PATH);
		sb.append(SERV_PATH);
		return sb.toString();
	}
	
	/**
	 * Package-private: the token auto-login endpoint, which is the interface base followed by
	 * /login!autoLogin.
	 */
	static String getLoginUrlWithToken() {
		StringBuilder sb = new StringBuilder();
		sb.append(getInterfaceBaseUrl());
		sb.append("/login!autoLogin");
		return sb.toString();
	}
}
