/*
 * Update parameters: everything AddingLostParams sends, plus lostId naming the entry to change.
 * Each override stores the same key as the parent setter, so values are sent just as when adding.
 */
package com.belnemex.greencampus.lostFound.http.params;

public class ModifyingLostParams extends AddingLostParams
{
    public void setId(String id)
    {
        // Uses the same lostId key that removeLostFound sends.
        put("lostId", id);
    }

    @Override
    public void setContent(String content)
    {
        put("content", content);
    }
    
    @Override
    public void setContactName(String contactName)
    {
        put("contactName", contactName);
    }
    
    @Override
    public void setCategoryCode(String categoryCode)
    {
        put("categoryCode", categoryCode);
    }
    
    @Override
    public void setContactWay(String contactWay)
    {
        put("contactPhone", contactWay);
    }

    @Override
    public void setUniqueId(String uniqueId)
    {
        put("uniqueId", uniqueId);
    }
    
    @Override
    public void setRetry(boolean isRetry)
    {
        put("isRetry", String.valueOf(isRetry ? 1 : 0));
    }
}
