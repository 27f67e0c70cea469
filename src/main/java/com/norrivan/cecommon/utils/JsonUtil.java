/*
 * Wraps one shared Gson instance that reads Date fields with ServerDateDeSerializer; fromJson and
 * toJson both use it.
 */
package com.norrivan.cecommon.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norrivan.cecommon.data.ServerDateDeSerializer;

import java.util.Date;

import org.jetbrains.annotations.Contract;

public class JsonUtil {

    private final static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new ServerDateDeSerializer()).create();

    /**
     * Returns null for null input and for text Gson rejects, because a JsonParseException is
     * caught and t stays null.
     */
    @Contract("null, _ -> null")
    public static <T> T fromJson(String jsonString, TypeToken<T> typeToken) {
        T t = null;
        try {
            t = gson.fromJson(jsonString, typeToken.getType());
        } catch (JsonParseException jpe) {
        }
        return t;
    }

    public static <T> String toJson(T t) {
        return gson.toJson(t);
    }

}
