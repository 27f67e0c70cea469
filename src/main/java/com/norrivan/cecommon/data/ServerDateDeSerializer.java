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
        // Stays null on any failure: a non-primitive element or a string shorter than nine
        // characters throws, and that is caught here.
        Date result = null;
        try{
            String dateStr = jsonElement.getAsJsonPrimitive().getAsString();
            // Drops "/Date(" and the last three characters, which include the final millisecond
            // digit. For example, "/Date(1363776454245)/" becomes "136377645424".
            String datePart = dateStr.substring(6, dateStr.length() - 3);
            // The times-ten restores milliseconds at 10 ms precision, so 136377645424 becomes
            // 1363776454240.
            result = new Date(Long.parseLong(datePart) * 10);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
