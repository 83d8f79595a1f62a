/*
 * Gson model of one category dictionary entry, a code paired with a display name, with wrapper
 * types for parsing the whole category list response.
 */
package com.belnemex.greencampus.lostFound.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class ThingCategory
{
    public static class ThingCategoryListData extends JsonData<ThingCategoryList>{}
    
    public static class ThingCategoryList extends JsonDataList<ThingCategory>{}
    
    @Expose
    public String code;
    
    @Expose
    public String name;
}
