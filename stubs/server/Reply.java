// Part of the app-server stand-in (see AppServer.java): the reply envelope the app reads (requestTime, statusCode, resultCode, resultMsg, data).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply envelope the app's JsonData reads: requestTime, statusCode (boolean), resultCode,
 * resultMsg, data. A list's data is {data:[...], count} (JsonDataList).
 */
public class Reply {

	public static final int OK = 1, PARAMS = 2, EXISTS = 3, NOT_FOUND = 4, WRONG = 5, BANNED = 99,
			NOT_LOGGED_IN = 103, TOO_OFTEN = 601, WRONG_CODE = 603;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final int code;
	final String msg;
	final Object data;

	private Reply(int code, String msg, Object data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	static Reply ok(Object data) {
		return new Reply(OK, "ok", data);
	}

	static Reply ok() {
		return ok("");
	}

	static Reply fail(int code, String msg) {
		return new Reply(code, msg, null);
	}

	/** data = {data: rows, count: total}. */
	static Reply list(List<?> rows, int count) {
		return ok(map("data", rows, "count", count));
	}

	/** One page of all (page from 1, rows per page); without a rows parameter the whole list. */
	static Reply page(Call c, List<?> all) {
		int rows = c.i("rows", all.size());
		int page = Math.max(1, c.i("page", 1));
		int from = Math.min(all.size(), (page - 1) * Math.max(rows, 0));
		int to = Math.min(all.size(), from + Math.max(rows, 0));
		return list(new ArrayList<>(all.subList(from, to)), all.size());
	}

	/** A JSON object from key, value pairs, in that order. */
	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	String toJson() {
		return GSON.toJson(map("requestTime", Store.now(), "statusCode", code == OK, "resultCode", code,
				"resultMsg", msg, "data", data));
	}
}
