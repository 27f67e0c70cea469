/*
 * Records which choice was picked for a question, under Gson keys "1" and "2".
 */
package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

public class QuestionAndAnswer {
    @SerializedName("1")
    public long QuestionId;

    @SerializedName("2")
    public long AnswerChoiceId;

    /**
     * Leaves both ids at zero.
     */
    public QuestionAndAnswer() {
    }

    public QuestionAndAnswer(long qid, long cid) {
        this.QuestionId = qid;
        this.AnswerChoiceId = cid;
    }
}
