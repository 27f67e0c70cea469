/*
 * Holds one question with its choices, and Gson maps each field to a numbered key.
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question {
    @SerializedName("1")
    public long CategoryId;

    @SerializedName("2")
    public long QuestionId;

    @SerializedName("3")
    public String QuestionTitle;

    @SerializedName("4")
    public List<QuestionChoice> Choices;

    /**
     * Returns the first choice whose ChoiceId matches, or null when none does, and Choices must
     * not be null.
     */
    public QuestionChoice getQuestionChoice(long cid) {
        for (QuestionChoice c : Choices) {
            if (c.ChoiceId == cid) {
                return c;
            }
        }
        return null;
    }
}
