/*
 * Holds an upload's object id, URL, method and headers as a name-to-value map.
 */
package com.norrivan.cecommon.data;

import java.util.Date;
import java.util.Map;

public class UploadToken {

    public static class Headers {

        public String Authorization;

        public String ContentType;

        public String Host;

        public Date Date;
    }

    public String ObjectID;
    public String Url;

    public String Method;

    /**
     * This Headers field is a map, not the nested Headers class.
     */
    public Map<String, String> Headers;
}
