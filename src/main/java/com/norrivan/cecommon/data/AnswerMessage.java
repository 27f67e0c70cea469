/*
 * Answers to the message QuestionMessageId, with the MatchRate for them.
 */
package com.norrivan.cecommon.data;

import java.util.List;

public class AnswerMessage {
    public long QuestionMessageId;
    public List<QuestionAndAnswer> Answers;
    public int MatchRate;
}
