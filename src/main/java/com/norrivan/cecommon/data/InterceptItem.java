/*
 * Pairs a serverParamName with the string value given for it.
 */
package com.norrivan.cecommon.data;

public class InterceptItem {
    public String serverParamName;
    public String value;
}
