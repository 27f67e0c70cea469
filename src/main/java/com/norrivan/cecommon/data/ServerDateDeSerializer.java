package com.norrivan.cecommon.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * c#服务器返回的是/Date(1363776454245)/ 格式的时间，需要转换
 */
public class ServerDateDeSerializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Stays null on any failure: a non-primitive element or a string shorter than eight
        // characters throws, and that is caught here.
        Date result = null;
        try{
            String dateStr = jsonElement.getAsJsonPrimitive().getAsString();
            // Drops "/Date(" and the closing ")/". For example, "/Date(1363776454245)/" becomes
            // "1363776454245", in milliseconds.
            String datePart = dateStr.substring(6, dateStr.length() - 2);
            result = new Date(Long.parseLong(datePart));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
