/*
 * Id plus photo, icon and recording URLs of one body show.
 */
package com.norrivan.cecommon.data;

public class BodyShowSummary {
    public long BodyShowId;
    public String PhotoUrl;
    public String PhotoUrlIcon;
    public String RecordingUrl;
}
