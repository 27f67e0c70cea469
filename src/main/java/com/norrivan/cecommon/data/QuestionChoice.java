/*
 * Holds one answer choice with a short and a full text, and Question.getQuestionChoice finds it by
 * ChoiceId.
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionChoice {
    @SerializedName("1")
    public long QuestionId;

    @SerializedName("2")
    public long ChoiceId;

    @SerializedName("3")
    public String ShortChoiceContent;

    @SerializedName("4")
    public String FullChoiceContent;
}
