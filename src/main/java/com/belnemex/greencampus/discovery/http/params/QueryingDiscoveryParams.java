/*
 * Request parameters for querying a paged list, each setter putting one string value under a fixed
 * key.
 */
package com.belnemex.greencampus.discovery.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingDiscoveryParams extends RequestParams {

    public void setPage(int page){
        // Numbers are stored as decimal text, so page 3 is sent as "3".
        put("page",String.valueOf(page));
    }

    public void setRow(int row){
        // The row count goes out under the plural key "rows".
        put("rows",String.valueOf(row));
    }

    public void setCategoryCode(String code){
        put("typeCode",code);
    }

    public void setUserId(String userId){
        put("userId",userId);
    }
}
