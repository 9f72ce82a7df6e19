/*
 * Thin static wrappers around one shared Gson instance, for object, list and string-array
 * conversion.
 */
package com.sytelix.smms.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T getObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> List<T> getList(String json, Class<T> cls) {
        // getParameterized builds List of cls at runtime, which a class literal cannot express
        // because of erasure; without it the elements would be parsed as maps.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String[] getArray(String json) {
        return GSON.fromJson(json, String[].class);
    }
}
