/*
 * Gson model of one lost-and-found entry. Its nested wrapper types let a whole list response be
 * parsed in one call. Each field carries @Expose so that a Gson instance set to require that
 * annotation still maps it.
 */
package com.belnemex.greencampus.lostFound.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

public class LostFound
{
    public static class LostFoundListData extends JsonData<LostFoundList>{}
    public static class LostFoundList extends JsonDataList<LostFound>{}

    @Expose
    public List<ImagePath> images;

    @Expose
    public String logoPath;

    @Expose
    public String contactName;

    @Expose
    public String contactPhone;

    @Expose
    public String id;

    @Expose
    public String categoryCode;

    @Expose
    public String userId;

    @Expose
    public String categoryName;

    @Expose
    public String content;

    @Expose
    public String insertTime;
    
    /**
     * Holds one of the LostFoundType codes; Gson leaves it at 0 when the response omits the field.
     */
    @Expose
    public int lostType;
}
