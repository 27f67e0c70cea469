/*
 * One area, given as an int Key, its Value text and Abbr.
 */
package com.norrivan.cecommon.data;

public class AreaInfo {
    public int Key;
    public String Value;
    public String Abbr;
}
