/*
 * Closes a stream or other Closeable, doing nothing for null and swallowing IOException.
 */
package com.belnemex.greencampus.framework.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流等对象，忽略 null 和关闭时的异常
 */
public class CloseableObjectUtils {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
