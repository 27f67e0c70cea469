/*
 * Wraps the emoji list; AppConfig carries it in its EmojiConfig field.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class EmojiConfig {
    public List<Emoji> Emojis;
}
