package com.norrivan.cecommon.thirdparty.like;

/**
 * Icon shapes available for a like button.
 */
public enum IconType {
    /**
     * Declaration order sets the ordinals, starting with Heart at 0.
     */
    Heart,
    Thumb,
    Star
}
