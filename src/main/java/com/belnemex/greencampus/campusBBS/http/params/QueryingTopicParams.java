/*
 * Builds the query fields for listing topics, storing each filter, sort order and paging value as
 * a string in the inherited RequestParams map; the nested SortType enum supplies the value sent
 * for the sort field.
 */
package com.belnemex.greencampus.campusBBS.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * @FileName: QueryingTopicParams.java
 * @Description: 查询话题请求参数
 */

public class QueryingTopicParams extends RequestParams {

    public void setschoolId( String schoolId ) {
        put("schoolId", schoolId);
    }

    public void setSex( String sex ) {
        put("sex", sex);
    }

    /**
     * type must be non-null; for example Newest sends sortBy=new and MostComment sends sortBy=hot.
     */
    public void setSortRule( SortType type ) {
        put("sortBy", type.getValue());
    }

    public void setPage( int page ) {
        put("page", String.valueOf(page));
    }

    public void setRows( int rows ) {
        put("rows", String.valueOf(rows));
    }

    public void setUserId( String userId ) {
        put("userId", userId);
    }

    /**
     * 话题排序枚举类
     */
    public enum SortType {
        Newest("new"), MostPraise("good"), MostComment("hot");
        private String mValue;
        SortType( String value ) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
