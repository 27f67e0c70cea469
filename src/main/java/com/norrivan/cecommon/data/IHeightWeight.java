/*
 * Read-only view of height, weight, body type and the height text in feet; ChatUserInfo implements
 * it.
 */
package com.norrivan.cecommon.data;

public interface IHeightWeight {
    String getBodyType();

    int getHeight();

    int getWeight();

    String getHeightFt();
}
