package com.norrivan.cecommon.data;

public class CommonResult {
    /** 1 means the action failed; msg then says why. */
    public int result;
    public String msg;
}
