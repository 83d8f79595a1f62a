package com.belnemex.httpClient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PersistentCookieStore 的存储：每个 cookie 以 JSON 存在 SharedPreferences 里，
 * 键为 名字@域名路径。
 */
public class CookiePreference {

    private static final String NAME = "cookies";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getKey(Cookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
    }

    /** 存入一个 cookie；已过期的 cookie 把同名的删掉 */
    public static void addCookie(Context context, Cookie cookie) {
        String key = getKey(cookie);
        if (cookie.isExpired(new Date())) {
            getPreferences(context).edit().remove(key).commit();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
            if (cookie instanceof ClientCookie && ((ClientCookie) cookie).containsAttribute(ClientCookie.DOMAIN_ATTR)) {
                json.put("domainAttr", ((ClientCookie) cookie).getAttribute(ClientCookie.DOMAIN_ATTR));
            }
            getPreferences(context).edit().putString(key, json.toString()).commit();
        } catch (JSONException e) {
            // 只放入了基本类型
        }
    }

    public static void clearAll(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    /** 删掉在 date 时已过期的 cookie，有删除时返回 true */
    public static boolean clearExpired(Context context, Date date) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        boolean cleared = false;
        for (Map.Entry<String, Cookie> entry : loadCookies(context).entrySet()) {
            if (entry.getValue().isExpired(date)) {
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        if (cleared) {
            editor.commit();
        }
        return cleared;
    }

    public static Map<String, Cookie> loadCookies(Context context) {
        Map<String, Cookie> cookies = new HashMap<String, Cookie>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setVersion(json.optInt("version"));
                cookie.setSecure(json.optBoolean("secure"));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                if (json.has("domainAttr")) {
                    cookie.setAttribute(ClientCookie.DOMAIN_ATTR, json.getString("domainAttr"));
                }
                cookies.put(entry.getKey(), cookie);
            } catch (JSONException e) {
                // 不是本类写入的值，跳过
            }
        }
        return cookies;
    }
}
