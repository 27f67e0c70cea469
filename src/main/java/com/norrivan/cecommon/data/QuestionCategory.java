/*
 * Holds a question category's id, name and icon, which Gson maps to keys "1" to "3".
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionCategory {
    @SerializedName("1")
    public long CategoryId;

    @SerializedName("2")
    public String CategoryName;

    @SerializedName("3")
    public String CategoryIcon;
}
