package com.norrivan.cecommon.data;

public class ReplyMsgAlertInfo {
    //是否提示免费消息提示
    public boolean Alert = false;
    //回复消息 还有X次免费回复机会。
    public int FreeMessageCount;
    //回复消息提示选项
    public String AlertOption;
    //提示标题
    public String AlertTitle;
    //提示内容
    public String AlertContent;
    //不回复
    public String AlertCancelButtonText;
    //回复
    public String AlertGoButtonText;
}
