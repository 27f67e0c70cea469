/*
 * Pairs a photo id with its URL.
 */
package com.norrivan.cecommon.data;

import java.util.ArrayList;
import java.util.List;

public class PrivatePhoto {
    public long PhotoId;
    public String PhotoUrl;

    /**
     * Keeps input order and copies null URLs in as they are, so an empty input gives an empty
     * list.
     */
    public static List<String> getUrlsList(List<PrivatePhoto> photos) {
        List<String> list = new ArrayList<>();
        for (PrivatePhoto p : photos) {
            list.add(p.PhotoUrl);
        }
        return list;
    }
}
