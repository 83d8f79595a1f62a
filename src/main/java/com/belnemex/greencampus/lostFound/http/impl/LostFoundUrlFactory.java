/*
 * Builds each lost-and-found endpoint URL by appending an action path to BaseUrlFactory's
 * interface base URL. The methods are package-private, so only code in this package can call them.
 */
package com.belnemex.greencampus.lostFound.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class LostFoundUrlFactory extends BaseUrlFactory
{
    static String getQueryingLostUrl()
    {
        // Public listing and the dictionary use the common path, while changes and the user's own
        // list use the lost path.
        return getInterfaceBaseUrl() + "/common!queryLostList";
    }

    static String getAddingLostUrl()
    {
        return getInterfaceBaseUrl() + "/lost!addLost";
    }

    static String getRemovingLostUrl()
    {
        return getInterfaceBaseUrl() + "/lost!removeLost";
    }

    static String getModifyingLostUrl()
    {
        return getInterfaceBaseUrl() + "/lost!updateLost";
    }

    static String getPrivateLostUrl()
    {
        return getInterfaceBaseUrl() + "/lost!queryMyLostList";
    }
    
    static String getQueryingCategoryUrl()
    {
        return getInterfaceBaseUrl() + "/common!queryDict";
    }
    
    static String getUploadingImageUrl()
    {
        // Entry images are uploaded through the topic image action.
        return getInterfaceBaseUrl() + "/topic!uploadTopicImage";
    }
}
