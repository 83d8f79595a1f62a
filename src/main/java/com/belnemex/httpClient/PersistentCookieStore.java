/*
 * A cookie store for the Apache HTTP client that holds no cookies itself. Every operation goes to
 * CookiePreference with the stored context, so cookies live wherever that helper keeps them.
 */
package com.belnemex.httpClient;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PersistentCookieStore implements CookieStore {

    private Context mContext;

    public PersistentCookieStore(Context context) {
        mContext = context;
        // Expired cookies are pruned once, at construction, against the current time.
        clearExpired(new Date());
    }

    @Override
    public void addCookie(Cookie cookie) {
        CookiePreference.addCookie(mContext,cookie);
    }

    @Override
    public void clear() {
        CookiePreference.clearAll(mContext);
    }

    @Override
    public boolean clearExpired(Date date) {
        return CookiePreference.clearExpired(mContext,date);
    }

    @Override
    public List<Cookie> getCookies() {
        // The stored map's values are copied into a new list. Changing the returned list does not
        // touch what CookiePreference holds.
        return new ArrayList<Cookie>(CookiePreference.loadCookies(mContext).values());
    }
}
