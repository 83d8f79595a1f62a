/*
 * Filter and paging parameters shared by the public list query and the user's own list query. Each
 * setter stores one field as text.
 */
package com.belnemex.greencampus.lostFound.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingLostListParams extends RequestParams
{
    public void setType(int type)
    {
        // Expects a LostFoundType code, sent as text.
        put("lostType", String.valueOf(type));
    }
    
    public void setKeyword(String keyword)
    {
        put("keywords", keyword);
    }

    public void setPage(int pageid)
    {
        // Numbers are sent as decimal text, so setPage(2) sends page as "2".
        put("page", String.valueOf(pageid));
    }

    public void setRow(int row)
    {
        put("rows", String.valueOf(row));
    }
    
    public void setCategoryCode(String categoryCode)
    {
        put("categoryCode", categoryCode);
    }

    public void setSchoolId(String schoolId)
    {
        put("schoolId", schoolId);
    }
}
