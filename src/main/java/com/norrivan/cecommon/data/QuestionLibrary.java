package com.norrivan.cecommon.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionLibrary {
    @SerializedName("1")
    public int Version;

    @SerializedName("2")
    public String Culture;

    @SerializedName("3")
    public List<QuestionCategory> Categories;

    @SerializedName("4")
    public List<Question> Questions;

    /**
     * Only the category's CategoryId is compared. Keeps library order and returns an empty list
     * when nothing matches.
     */
    public List<Question> getQuestionsByCategoryId(QuestionCategory category) {
        List<Question> result = new ArrayList<>();

        for (Question q : this.Questions) {
            if (category.CategoryId == q.CategoryId) {
                result.add(q);
            }
        }
        return result;
    }
}
