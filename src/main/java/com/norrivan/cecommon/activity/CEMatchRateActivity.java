/*
 * Shows the chat partner's and the user's own avatars along with the match rate from an
 * AnswerMessage passed as JSON in the intent; newIntent builds that intent with the three extras.
 * A rate below 60 hides the bottom area; at 60 or more the write button just closes this screen.
 * The view-answer button forwards the same three extras unchanged to CEViewAnswerActivity.
 */
package com.norrivan.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.AnswerMessage;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;

/**
 * this class is used to display the matching rate in the activity
 */
public class CEMatchRateActivity extends BaseActivity {

    /**
     * Percent threshold, for example 59 hides the bottom area and 60 keeps it.
     */
    public static final int c_MinMatchRate = 60;
    public static final String c_ExtraChatUserHead = "ChatUserHead";
    /**
     * The question JSON is never parsed here, only forwarded to CEViewAnswerActivity.
     */
    public static final String c_QuestionMessageJson = "QuestionMessage";
    public static final String c_AnswerMessageJson = "AnswerMessageJson";

    private RoundedImageView chatUserHeadView;
    private RoundedImageView myHeadView;
    private TextView matchRateView;
    private TextView writeButton;
    private View bottomArea;

    private String chatUserHeadUrl;
    private AnswerMessage answerMessage;
    private String questionMessageJson;
    private String answerMessageJson;

    /**
     * The string arguments go into extras under c_ExtraChatUserHead, c_QuestionMessageJson and
     * c_AnswerMessageJson, which onCreate reads back.
     */
    public static Intent newIntent(Context packageContext, String ChatUserHead, String QuestionMessage, String AnswerMessageJson) {
        Intent intent = new Intent(packageContext, CEMatchRateActivity.class);
        intent.putExtra(c_ExtraChatUserHead, ChatUserHead);
        intent.putExtra(c_QuestionMessageJson, QuestionMessage);
        intent.putExtra(c_AnswerMessageJson, AnswerMessageJson);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_match_rate);
        TitleBarView titleBarView = $(R.id.ce_activity_match_rate_title_bar);
        titleBarView.setLeftIcon();
        titleBarView.setBarBackgroundColor();
        Intent intent = getIntent();
        chatUserHeadUrl = intent.getStringExtra(c_ExtraChatUserHead);
        questionMessageJson = intent.getStringExtra(c_QuestionMessageJson);
        answerMessageJson = intent.getStringExtra(c_AnswerMessageJson);
        // Only the answer JSON is parsed, for MatchRate; the raw string is kept so it can be
        // forwarded as is.
        answerMessage = JsonUtil.fromJson(answerMessageJson, new TypeToken<AnswerMessage>() {
        });

        chatUserHeadView = $(R.id.ce_activity_match_rate_chat_user_head);
        myHeadView = $(R.id.ce_activity_match_rate_my_head);
        matchRateView = $(R.id.ce_activity_match_rate_view);
        writeButton = $(R.id.ce_activity_match_rate_to_write_message_button);
        bottomArea = $(R.id.ce_activity_match_rate_bottom_layout);

        $(R.id.ce_activity_match_rate_view_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CEMatchRateActivity.this, CEViewAnswerActivity.class);
                intent.putExtra(c_ExtraChatUserHead, chatUserHeadUrl);
                intent.putExtra(c_QuestionMessageJson, questionMessageJson);
                intent.putExtra(c_AnswerMessageJson, answerMessageJson);
                startActivity(intent);
            }
        });

        setViewWithData();
    }

    private void setViewWithData() {
        ImageLoader.getInstance().displayImage(chatUserHeadUrl, chatUserHeadView, CEOptionsConfig.c_HeadDisplayOption);
        ImageLoader.getInstance().displayImage(MyProfileUtil.myProfile().IconUrl, myHeadView, CEOptionsConfig.c_HeadDisplayOption);
        // A MatchRate of 75 shows "75%".
        matchRateView.setText(String.valueOf(answerMessage.MatchRate + "%"));
        if (answerMessage.MatchRate < c_MinMatchRate)
            bottomArea.setVisibility(View.GONE);
        else writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CEMatchRateActivity.this.finish();
            }
        });
    }


}
