/*
 * Declares the calls the app makes to the lost-and-found service. They list public entries and the
 * user's own entries, add, modify and remove an entry, fetch the category dictionary, and upload
 * one image. Each call takes a parameter object or a plain value and returns the matching parsed
 * response wrapper.
 */
package com.belnemex.greencampus.lostFound.http;

import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.data.ThingCategory;
import com.belnemex.greencampus.lostFound.http.params.AddingLostParams;
import com.belnemex.greencampus.lostFound.http.params.ModifyingLostParams;
import com.belnemex.greencampus.lostFound.http.params.QueryingLostListParams;

public interface LostFoundHttpClient
{
    public LostFound.LostFoundListData queryLostFoundList(QueryingLostListParams p);

    public JsonData.StringData addLostFound(AddingLostParams p);

    /**
     * idString is the id of the entry to delete; the implementation sends it as the lostId field.
     */
    public JsonData.StringData removeLostFound(String idString);

    public JsonData.StringData modifyLostFound(ModifyingLostParams p);

    public LostFound.LostFoundListData queryPrivateLostFound(QueryingLostListParams p);

    public ThingCategory.ThingCategoryListData queryLostCategoryList();
    
    public ImagePath.ImagePathData uploadLostThingImage(String imagePath);
}
