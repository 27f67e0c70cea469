/*
 * Pairs text with a list of answers under Gson keys "1" and "2".
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionMessage {
    @SerializedName("1")
    public String Content;

    @SerializedName("2")
    public List<QuestionAndAnswer> Questions;

    public QuestionMessage() {
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public QuestionMessage(String content, List<QuestionAndAnswer> questions) {
        Content = content;
        Questions = questions;
    }
}
