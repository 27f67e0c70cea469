/*
 * Holds the emoji config and the ShowAllMessage flag; no behavior.
 */
package com.norrivan.cecommon.data;

public class AppConfig {
    public EmojiConfig EmojiConfig;
    public boolean ShowAllMessage;
}
