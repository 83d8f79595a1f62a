/*
 * Gson-mapped news category that forms a tree: each category holds its code, name, thumbnail and
 * display-mode string, plus child categories read from the JSON key subTypes. The nested
 * CategoryList and CategoryListData types wrap a list of categories for the dictionary response
 * that queryNewsDictionary parses.
 */
package com.belnemex.greencampus.news.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;
import java.util.List;

public class NewsCategory implements Serializable //新闻分类Bean
{
	private static final long serialVersionUID = 1L;
	/**
	 *  New Type for displaying news in Cateroy.
	 */
	public static enum DisplayMode {
		Default("1"), Pinterest("2"), Text("3"), Category("4");

		private String mValue;

		DisplayMode(String value) {
			this.mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Scans the values in order and returns the first whose code equals the argument. Any
		 * unmatched string, null included, falls back to Default; for example "3" gives Text and
		 * "7" gives Default.
		 */
		public static DisplayMode generateDisplayMode(String value) {
			for (DisplayMode mode : DisplayMode.values()) {
				if (mode.getValue().equals(value)) {
					return mode;
				}
			}
			return Default;
		}
	}

	@Expose
	public String code;// 类别代码

	@Expose
	public String name; // 类别名字

	@Expose
	@SerializedName("subTypes")
	public List<NewsCategory> subCategories; // 子目录

	@Expose
	public String thumbnail; // 第一个新闻缩略图

	/**
	 * Kept as the raw string from the JSON; generateDisplayMode turns it into the enum, with
	 * Default for unknown codes.
	 */
	@Expose
	public String displayMode;

	public static class CategoryList extends JsonDataList<NewsCategory> { // 用于展示的Bean列表

	}

	public static class CategoryListData extends JsonData<CategoryList> {

	}
}
