/*
 * A list adapter that shows each choice of one question as a simple text row, using the choice's
 * full content.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionChoice;

import java.util.Collections;
import java.util.List;

/**
 * The choices of one single question, one row each.
 */
public class SingleQuestionChoiceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<QuestionChoice> choices;

    public SingleQuestionChoiceListAdapter(Context context, Question question) {
        this.context = context;
        // A null question, or one without choices, gives an empty list rather than failing.
        this.choices = question != null && question.Choices != null ? question.Choices : Collections.<QuestionChoice>emptyList();
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public QuestionChoice getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The choice's own id is the row id, not its position.
        return getItem(position).ChoiceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row; that row must be the TextView from simple_list_item_1.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        row.setText(getItem(position).FullChoiceContent);
        return row;
    }
}
