/*
 * A single-choice list adapter over the single questions that QuestionStorage holds. It keeps the
 * chosen index itself, not in the ListView. A click sets the index, enables the bottom button if
 * one is set, and redraws so only that row shows as checked.
 */
package com.norrivan.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.storage.QuestionStorage;

import java.util.List;

/**
 * The stored single questions as a one-choice list; the bottom button is enabled once a row is
 * chosen.
 */
public class SingleQuestionListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Question> questions;
    /**
     * -1 means nothing chosen yet; getSelected tests for any value of 0 or more.
     */
    private int selectedIndex = -1;
    private View bottomButton;

    public SingleQuestionListAdapter(Context context) {
        this.context = context;
        // The list is read once; later changes in QuestionStorage show only if that same list
        // object changes.
        this.questions = QuestionStorage.getSingleQuestionList();
    }

    public void setBottomButton(View bottomButton) {
        this.bottomButton = bottomButton;
        // Matches the button to the current choice, so it stays disabled until a row is tapped.
        bottomButton.setEnabled(getSelected());
    }

    public boolean getSelected() {
        return selectedIndex >= 0;
    }

    public int getSelectedItemIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).QuestionId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_single_choice, null));
        row.setText(getItem(position).QuestionTitle);
        // Set on every bind, because recycled rows keep the checked state of the row they showed
        // before.
        row.setChecked(position == selectedIndex);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and replaced on each bind, so it
                // follows the row's current item.
                selectedIndex = position;
                if (bottomButton != null)
                    bottomButton.setEnabled(true);
                // The redraw moves the check mark from the old row to the new one.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
