/*
 * Compares the user's answers with a chat partner's answers to the same questions. The partner's
 * question message and the user's answer message arrive as JSON intent extras, along with the
 * partner's head URL, and the user's own head URL comes from the stored profile. Questions are
 * looked up by id in the locally stored library. Each one is drawn as a numbered title followed by
 * one row per choice, showing the partner's head, the user's head, or both on the choices each of
 * them picked.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.AnswerMessage;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.data.QuestionChoice;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.data.QuestionMessage;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.thirdparty.roundedimageview.RoundedImageView;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CEViewAnswerActivity extends BaseActivity {

    /**
     * Intent extra keys: the partner's head URL, then the JSON of the question message and of the
     * answer message.
     */
    public static final String c_ExtraChatUserHead = "ChatUserHead";
    public static final String c_QuestionMessageJson = "QuestionMessage";
    public static final String c_AnswerMessageJson = "AnswerMessageJson";
    private LinearLayout answerLinesLayout;
    /**
     * Library questions keyed by QuestionId, filled once by loadQuestionList.
     */
    private HashMap<Long,Question> questionHashMap = new HashMap<Long, Question>();
    private QuestionMessage questionMessage;
    private AnswerMessage answerMessage;
    private List<Question> questionList = new ArrayList<Question>();
    private String myHeadUrl , chatUserHeadUrl,answerJson,QuestionJson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_view_answer);

        TitleBarView titleBarView = $(R.id.ce_activity_view_answer_title_bar);
        titleBarView.setLeftIcon();
        titleBarView.setBarBackgroundColor();

        Intent intent = getIntent();
        myHeadUrl = MyProfileUtil.myProfile().IconUrl;
        chatUserHeadUrl = intent.getStringExtra(c_ExtraChatUserHead);
        questionMessage = JsonUtil.fromJson(intent.getStringExtra(c_QuestionMessageJson),new TypeToken<QuestionMessage>(){});
        answerMessage = JsonUtil.fromJson(intent.getStringExtra(c_AnswerMessageJson),new TypeToken<AnswerMessage>(){});
        // This call must come after questionMessage is parsed, because it reads the question ids
        // from it. It must also come before setData, which draws only from questionList.
        loadQuestionList();
        answerLinesLayout = $(R.id.ce_activity_view_answer_lines_layout);
        setData();
    }

    /**
     * Indexes the local question library by id, then keeps the questions in the order the question
     * message lists them. If the library repeats an id, the last entry wins. Questions missing from
     * the local library (none stored yet, or an outdated one) are left out.
     */
    private void loadQuestionList(){
        QuestionLibrary questionLibrary = QuestionStorage.getQuestionLibrary();
        List<Question> questions = questionLibrary == null ? new ArrayList<Question>() : questionLibrary.Questions;
        for(Question question : questions){
            questionHashMap.put(question.QuestionId,question);
        }

        // Walking the message rather than the library keeps the partner's order. For example,
        // message ids [7, 3] with library [3, 5, 7] give the list [7, 3].
        List<QuestionAndAnswer> questionAndAnswers = questionMessage.Questions;
        for(QuestionAndAnswer questionAndAnswer : questionAndAnswers){
            Question question = questionHashMap.get(questionAndAnswer.QuestionId);
            if (question != null)
                questionList.add(question);
        }
    }
    /**
     * Appends the views to the layout without clearing it first, so it is meant to run once per
     * activity.
     */
    private void setData(){
        for (int i=0; i<questionList.size();i++){
            Question question = questionList.get(i);
            TextView titleView = (TextView) View.inflate(this,R.layout.ce_inflater_view_answer_title,null);
            // Numbers follow list position and start at 1. If the message's first question is
            // missing from the library, the next one found is shown as "1.".
            titleView.setText(String.valueOf((i+1)+"."+question.QuestionTitle));
            answerLinesLayout.addView(titleView);

            List<QuestionChoice> choiceList = question.Choices;
            for(QuestionChoice choice : choiceList){
                View view = View.inflate(this,R.layout.ce_inflater_view_answer_content,null);
                TextView contentView = (TextView)view.findViewById(R.id.ce_inflater_view_answer_content_text);
                contentView.setText(choice.FullChoiceContent);
                answerLinesLayout.addView(view);
                // A plain 1dp view added after each choice row serves as the divider.
                View viewLine = new View(this);
                viewLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(1.0f)));
                answerLinesLayout.addView(viewLine);
                // Both checks can match the same choice, which puts both heads on one row.
                if (isOtherAnswer(question.QuestionId,choice.ChoiceId)){
                    RoundedImageView personalHead = (RoundedImageView)view.findViewById(R.id.ce_inflater_view_answer_content_other_head);
                    ImageLoader.getInstance().displayImage(chatUserHeadUrl,personalHead, CEOptionsConfig.c_HeadDisplayOption);
                    personalHead.setVisibility(View.VISIBLE);
                }
                if (isMyAnswer(question.QuestionId,choice.ChoiceId)){
                    RoundedImageView personalHead = (RoundedImageView)view.findViewById(R.id.ce_inflater_view_answer_content_my_head);
                    ImageLoader.getInstance().displayImage(myHeadUrl,personalHead, CEOptionsConfig.c_HeadDisplayOption);
                    personalHead.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true when the partner's question message has an entry for this question whose chosen
     * id equals this choice. The linear scan runs once per choice row.
     */
    private boolean isOtherAnswer(long qusetionId,long answerId){
        List<QuestionAndAnswer> questionAndAnswerList = questionMessage.Questions;
        for (QuestionAndAnswer questionAndAnswer : questionAndAnswerList){
            if (questionAndAnswer.AnswerChoiceId == answerId&&questionAndAnswer.QuestionId==qusetionId){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as isOtherAnswer, but against the user's answer message.
     */
    private boolean isMyAnswer(long qusetionId,long answerId){
        List<QuestionAndAnswer> questionAndAnswerList = answerMessage.Answers;
        for (QuestionAndAnswer questionAndAnswer : questionAndAnswerList){
            if (questionAndAnswer.AnswerChoiceId == answerId&&questionAndAnswer.QuestionId==qusetionId){
                return true;
            }
        }
        return false;
    }
}
