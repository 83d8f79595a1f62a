/*
 * Converts between JSON text and objects with Gson, in both directions. The two parseJson
 * overloads differ only in whether the target type comes from a TypeToken, which can carry generic
 * types such as lists, or from a plain Class. All three methods build an identical Gson
 * configuration on each call, so reading and writing follow the same field rules.
 */
package com.belnemex.greencampus.framework.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

/**
 * <p>Json与对象之间的转换
 */
public class GsonUtils {
    /**
     * 解析json字符串为对象
     */
    public static <T> T parseJson(String jsonStr, TypeToken<T> typeToken) {
        if (jsonStr == null) return null;
        
        // Only fields marked with @Expose are read or written, so an unannotated field stays at
        // its default after parsing; serializeNulls only changes output.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        T t = null;
        try {
            t = gson.fromJson(jsonStr, typeToken.getType());
        } catch (JsonSyntaxException e) {
            // A malformed input is logged and null is returned, so a null result can mean null
            // input, the JSON literal null, or a parse failure.
            Log.e(GsonUtils.class.getSimpleName(), e.getMessage());
        }
        
        return t;
    }
    
    /**
     * 解析json字符串为对象
     */
    public static <T> T parseJson(String jsonStr, Class<T> classType) {
        if (jsonStr == null) return null;
        
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        T t = null;
        try {
            t = gson.fromJson(jsonStr, classType);
        } catch (JsonSyntaxException e) {
            Log.e(GsonUtils.class.getSimpleName(), e.getMessage());
        }
        
        return t;
    }
    
    /**
     * 将对象序列化为json字符串
     */
    public static String objectToJson (Object object) {
        // A null object is written as the text "null", and fields holding null appear as explicit
        // null entries.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
        
        return gson.toJson(object);
    }
}
