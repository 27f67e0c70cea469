/*
 * Groups one Member with that profile's private photos and body shows.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class ProfileWithBodyShows {
    public Member Member;

    public List<PrivatePhoto> PrivatePhotos;

    //全部体蜜
    public List<BodyShow> BodyShows;
}
