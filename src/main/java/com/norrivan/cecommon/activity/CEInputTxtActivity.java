/*
 * A text editor screen prefilled with the user's saved question content. The title bar's right
 * area ends the screen with RESULT_OK and the trimmed text. Leaving any other way gives no result
 * extra.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;

/**
 * Edits the "leave words" text; the title bar's right area returns it as the extra LeaveWords.
 */
public class CEInputTxtActivity extends BaseActivity {
    /**
     * Result extra key that the caller reads the edited text from.
     */
    public static final String c_ExtraLeaveWords = "LeaveWords";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_input_txt);
        TitleBarView titleBarView = $(R.id.ce_activity_input_txt_title_bar);
        final EditText input = $(R.id.ce_activity_input_txt_edit);
        // Without a stored profile or saved content, the field starts empty.
        Member me = MyProfileUtil.myProfile();
        if (me != null && !StringUtil.isNullOrEmpty(me.QuestionContent))
            input.setText(me.QuestionContent);
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so an input of only spaces returns an empty string.
                setResult(RESULT_OK, new Intent().putExtra(c_ExtraLeaveWords, input.getText().toString().trim()));
                finish();
            }
        });
    }
}
