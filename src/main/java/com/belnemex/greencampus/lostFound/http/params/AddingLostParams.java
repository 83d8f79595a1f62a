/*
 * Form parameters for creating an entry. Each setter stores one server field, turning numbers and
 * flags into strings.
 */
package com.belnemex.greencampus.lostFound.http.params;

import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.httpClient.RequestParams;

import java.util.ArrayList;

public class AddingLostParams extends RequestParams
{
    public void setType(int type)
    {
        // Expects a LostFoundType code, e.g. Found.getValue() is sent as "1".
        put("lostType", String.valueOf(type));
    }
    
    public void setContent(String content)
    {
        put("content", content);
    }

    public void setContactName(String contactName)
    {
        put("contactName", contactName);
    }

    public void setContactWay(String contactWay)
    {
        // The contact value is always sent as contactPhone, whatever kind of contact it is.
        put("contactPhone", contactWay);
    }

    public void setImages(ArrayList<String> imageList)
    {
        // StringUtils.formatStringList joins the list into one string, which is sent under
        // imagePaths.
        String imagesString = StringUtils.formatStringList(imageList);
        put("imagePaths", imagesString);
    }

    public void setCategoryCode(String categoryCode)
    {
        put("categoryCode", categoryCode);
    }

    public void setUniqueId(String uniqueId)
    {
        put("uniqueId", uniqueId);
    }

    public void setRetry(boolean isRetry)
    {
        // true is sent as "1" and false as "0".
        put("isRetry", String.valueOf(isRetry ? 1 : 0));
    }
}
