/*
 * setPicker stores the title, the key/value choices and a unit suffix, clears any earlier pick and
 * records the current value as the baseline text. A click lists each key plus the suffix, and the
 * picked entry sets both the shown text and selectedValue. getValue returns that value once
 * something is picked, otherwise the parent's value. onClick reads choices, so setPicker must run
 * first.
 */
package com.norrivan.cecommon.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.norrivan.cecommon.utils.KeyValuePair;

import java.util.List;

/**
 * A read-only field that opens a list of choices: it shows the chosen key (plus the metrics) and
 * its value is the chosen pair's value.
 */
public class NumberPickerEditText extends ServerParamEditText implements View.OnClickListener {
    private String title;
    private String metrics;
    private List<KeyValuePair<String, String>> choices;
    /**
     * Null until a choice is picked after the latest setPicker, which resets it.
     */
    private String selectedValue;

    public NumberPickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setOnClickListener(this);
    }

    public NumberPickerEditText setPicker(String title, String current, List<KeyValuePair<String, String>> choices) {
        return setPicker(title, current, choices, "");
    }

    public NumberPickerEditText setPicker(String title, String current, List<KeyValuePair<String, String>> choices, String metrics) {
        this.title = title;
        this.choices = choices;
        // A null suffix becomes empty so labels never end in the word null.
        this.metrics = metrics == null ? "" : metrics;
        selectedValue = null;
        setOldText(current == null ? "" : current);
        return this;
    }

    @Override
    public void onClick(View v) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = choices.get(i).key + metrics;
        new AlertDialog.Builder(getContext()).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedValue = choices.get(which).value;
                setText(choices.get(which).key + metrics);
            }
        }).show();
    }

    @Override
    public String getValue() {
        // Before any pick this falls back to the parent's value, which is based on the baseline
        // text.
        return selectedValue != null ? selectedValue : super.getValue();
    }
}
