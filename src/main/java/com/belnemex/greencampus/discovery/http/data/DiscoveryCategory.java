/*
 * Gson model for an article category as sent by the category endpoints. It holds a display-mode
 * code and may nest child categories to any depth. It is Serializable so it can be passed between
 * components. The nested classes give the JsonData envelope and list shape used to parse category
 * lists.
 */
package com.belnemex.greencampus.discovery.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;
import java.util.List;

public class DiscoveryCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    public static enum DisplayMode {
        Default("1"), // 默认模式
        Pinterest("2"), // 瀑布流
        Text("3"), // 文字模式
        Category("4");

        private String mValue;

        DisplayMode(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Compares value against each constant's code in turn; a null or unknown code such as "7"
         * falls back to Default instead of throwing as valueOf would.
         */
        public static DisplayMode generateDisplayMode(String value) {
            DisplayMode[] modes = values();
            for (DisplayMode mode : modes) {
                if (mode.getValue().equals(value))
                    return mode;
            }
            return Default;
        }
    }


    @Expose
    public String name;

    @Expose
    public String code;

    /**
     * Kept as the raw code string from the server; convert it with DisplayMode.generateDisplayMode
     * before branching on it.
     */
    @Expose
    public String displayMode;

    @Expose
    public String thumbnail;

    /**
     * Read from the JSON key subTypes; each child is again a DiscoveryCategory, so categories form
     * a tree.
     */
    @Expose
    @SerializedName(value = "subTypes")
    public List<DiscoveryCategory> subCategories;

    public static class DiscoveryCategoryListData extends
            JsonData<DiscoveryCategoryList> {

    }

    public static class DiscoveryCategoryList extends
            JsonDataList<DiscoveryCategory> {

    }

}
