/*
 * An emoji's Name, which is its text token and bitmap key, its image Url and ResId.
 */
package com.norrivan.cecommon.data;

public class Emoji {
    public String Name;
    public String Url;
    public int ResId;
}
