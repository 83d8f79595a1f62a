/*
 * Implements the lost-and-found calls on top of BaseHttpClientImpl, whose mSynClient sends each
 * request and whose login method re-authenticates. Each method builds its URL from
 * LostFoundUrlFactory, sends a GET or POST with its parameters, and parses the returned JSON with
 * GsonUtils into the matching response wrapper. Calls that change data, list the user's own
 * entries or upload an image read mSynClient.getResponseCode() straight after the request. On 403
 * they log in and resend the same parameters once, so that code must be read before anything else
 * uses the client.
 */
package com.belnemex.greencampus.lostFound.http.impl;

import android.content.Context;
import android.util.Log;

import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.data.ThingCategory;
import com.belnemex.greencampus.lostFound.http.params.AddingLostParams;
import com.belnemex.greencampus.lostFound.http.params.ModifyingLostParams;
import com.belnemex.greencampus.lostFound.http.params.QueryingLostListParams;
import com.belnemex.httpClient.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LostFoundHttpClientImpl extends BaseHttpClientImpl implements LostFoundHttpClient
{

    public LostFoundHttpClientImpl(Context context)
    {
        super(context);
    }

    @Override
    public LostFound.LostFoundListData queryLostFoundList(QueryingLostListParams p)
    {
        // Public listing has no 403 check, so whatever the server returned is parsed directly.
        String url = LostFoundUrlFactory.getQueryingLostUrl();
        String json = mSynClient.get(url, p);
        return GsonUtils.parseJson(json, LostFound.LostFoundListData.class);
    }

    @Override
    public JsonData.StringData addLostFound(AddingLostParams p)
    {
        String url = LostFoundUrlFactory.getAddingLostUrl();
        String json = mSynClient.post(url, p);
        
        // A 403 is treated as an expired session: log in, then resend the same post exactly once;
        // if the resend also gets 403, its body is parsed as it is.
        if(mSynClient.getResponseCode() == 403)
        {
            UserDetail.UserDetailData userDetailData = login();
            // A null login result makes the whole call return null, so callers must handle null as
            // well as an unsuccessful result.
            if(userDetailData == null) return null;
            // A login result code of 1 counts as success. Any other code is copied into mLoginCode
            // of a fresh StringData with nothing parsed, letting the caller tell a login failure
            // apart from a failed request.
            if(userDetailData.mResultCode != 1)
            {
                // login failed
                JsonData.StringData retData2 = new JsonData.StringData();
                retData2.mLoginCode = userDetailData.mResultCode;
                return retData2;
            }
            
            json = mSynClient.post(url, p);
        }

        // Parses either the first response or, after a successful re-login, the resent one.
        JsonData.StringData retData = GsonUtils.parseJson(json, JsonData.StringData.class);
        return retData;
    }

    @Override
    public JsonData.StringData removeLostFound(String idString)
    {
        String url = LostFoundUrlFactory.getRemovingLostUrl();

        RequestParams p = new RequestParams();
        // The id goes in the lostId field, the same key that ModifyingLostParams.setId fills.
        p.put("lostId", idString);

        String json = mSynClient.post(url, p);
        
        // Same log-in-and-resend-once handling on 403 as addLostFound.
        if(mSynClient.getResponseCode() == 403)
        {
            UserDetail.UserDetailData userDetailData = login();
            if(userDetailData == null) return null;
            if(userDetailData.mResultCode != 1)
            {
                // login failed
                JsonData.StringData retData2 = new JsonData.StringData();
                retData2.mLoginCode = userDetailData.mResultCode;
                return retData2;
            }
            
            json = mSynClient.post(url, p);
        }

        JsonData.StringData retData = GsonUtils.parseJson(json, JsonData.StringData.class);
        return retData;
    }

    @Override
    public JsonData.StringData modifyLostFound(ModifyingLostParams p)
    {
        String url = LostFoundUrlFactory.getModifyingLostUrl();
        String json = mSynClient.post(url, p);
        
        // Same log-in-and-resend-once handling on 403 as addLostFound.
        if(mSynClient.getResponseCode() == 403)
        {
            UserDetail.UserDetailData userDetailData = login();
            if(userDetailData == null) return null;
            if(userDetailData.mResultCode != 1)
            {
                // login failed
                JsonData.StringData retData2 = new JsonData.StringData();
                retData2.mLoginCode = userDetailData.mResultCode;
                return retData2;
            }
            
            json = mSynClient.post(url, p);
        }

        JsonData.StringData retData = GsonUtils.parseJson(json, JsonData.StringData.class);
        return retData;
    }

    @Override
    public LostFound.LostFoundListData queryPrivateLostFound(QueryingLostListParams p)
    {
        String url = LostFoundUrlFactory.getPrivateLostUrl();
        String json = mSynClient.get(url, p);
        
        // The user's own list needs a session, so unlike queryLostFoundList it retries after a
        // 403. On a login failure it returns a fresh LostFoundListData carrying only mLoginCode.
        if(mSynClient.getResponseCode() == 403)
        {
            UserDetail.UserDetailData userDetailData = login();
            if(userDetailData == null) return null;
            if(userDetailData.mResultCode != 1)
            {
                // login failed
                LostFound.LostFoundListData retData2 = new LostFound.LostFoundListData();
                retData2.mLoginCode = userDetailData.mResultCode;
                return retData2;
            }
            
            json = mSynClient.get(url, p);
        }
        LostFound.LostFoundListData retData = GsonUtils.parseJson(json, LostFound.LostFoundListData.class);
        return retData;
    }

    @Override
    public ThingCategory.ThingCategoryListData queryLostCategoryList()
    {
        String url = LostFoundUrlFactory.getQueryingCategoryUrl();
        RequestParams p = new RequestParams();
        // The category parameter picks which dictionary the server returns, here lost_category.
        // There is no 403 check, so no re-login is attempted.
        p.put("category", "lost_category");
        
        String json = mSynClient.get(url, p);
        ThingCategory.ThingCategoryListData retData = GsonUtils.parseJson(json, ThingCategory.ThingCategoryListData.class);

        return retData;
    }

    @Override
    public ImagePath.ImagePathData uploadLostThingImage(String imagePath)
    {
        File file = new File(imagePath);
        FileInputStream stream = null;
        try
        {
            // The file is opened before any request, so a missing file logs the error and returns
            // null without touching the network.
            stream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            Log.e(LostFoundHttpClientImpl.class.getSimpleName(), e.getMessage() + "");
            return null;
        }

        String imgFileName = file.getName();
        RequestParams p = new RequestParams();
        // The stream is given together with the file name so it is sent as a file part named
        // uploadImage.
        p.put("uploadImage", stream , imgFileName);

        String url = LostFoundUrlFactory.getUploadingImageUrl();
        String json = mSynClient.post(url, p);
        
        if(mSynClient.getResponseCode() == 403)
        {
            login();
            try
            {
                // A FileInputStream cannot be rewound, so a fresh stream on the same file is put
                // under the same key before resending.
                p.put("uploadImage", new FileInputStream(file), imgFileName);
            }
            catch (FileNotFoundException e)
            {
                Log.e(LostFoundHttpClientImpl.class.getSimpleName(), e.getMessage() + "");
                return null;
            }
            json = mSynClient.post(url, p);
        }

        ImagePath.ImagePathData retData = GsonUtils.parseJson(json, ImagePath.ImagePathData.class);
        return retData;
    }

}
