/*
 * Walks the user through each question in a received question message, one at a time, and shows
 * their choice beside the other side's recorded choice, then posts an answer message with a match
 * percentage. onCreate binds the views and calls loadQuestionAndAnswerContent, which reads the
 * intent extras and resolves every question and choice id against the locally stored question
 * library. A single list adapter is reused for every question. The bottom button has two states,
 * keyed on whether the answer area is visible: confirm a choice, then advance or submit. On
 * success the answer is saved locally, the question message is marked read, and the match-rate
 * screen replaces this one.
 */
package com.norrivan.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.ExpandableListView;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.AnswerMessage;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.data.QuestionChoice;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.data.QuestionMessage;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CEAnswerMultiQuestionActivity extends BaseActivity {
  /**
   * Intent extra keys read in loadQuestionAndAnswerContent; a caller must use these constants when
   * starting this activity.
   */
  public static final String c_ExtraUserHeadIcon = "myAnswerView";
  public static final String c_ExtraQuestionMessageJson = "QuestionMessage";
  public static final String c_ExtraMessageId = "MessageId";
  public static final String c_ExtraUserId = "UserId";

  private ExpandableListView questionContentView;
  private View answerArea;

  private TextView bottomView;
  private TextView questionCountView;
  private TextView questionTitleView;

  private ImageView otherSideHeadView;
  private TextView otherSideAnswerView;
  private ImageView myHeadView;
  private TextView myAnswerView;

  /**
   * Created on the first refreshAdapter call and shared by all questions; its choiceId of -1 means
   * nothing has been picked for the current question.
   */
  private QuestionAdapter questionAdapter;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ce_activity_answer_multi_question);

    TitleBarView titleBarView = $(R.id.ce_activity_answer_multi_question_title_bar);
    titleBarView.setLeftIcon();
    titleBarView.setBarBackgroundColor();

    questionCountView = $(R.id.ce_activity_answer_multi_question_count);
    questionTitleView = $(R.id.ce_activity_answer_multi_question_title);
    bottomView = $(R.id.ce_activity_answer_multi_question_button);

    questionContentView = $(R.id.ce_activity_answer_multi_question_choice);

    answerArea = $(R.id.ce_activity_answer_multi_question_answer_area);
    otherSideHeadView = $(R.id.ce_activity_answer_multi_question_other_answer_head);
    otherSideAnswerView = $(R.id.ce_activity_answer_multi_question_other_answer_content);

    myHeadView = $(R.id.ce_activity_answer_multi_question_my_answer_head);
    myAnswerView = $(R.id.ce_activity_answer_multi_question_my_answer_content);
    loadQuestionAndAnswerContent();

    // The message must contain at least one question here, since get(0) throws on an empty list.
    refreshAdapter(otherQuestions.get(0));
    initClickListener();
  }

  private void initClickListener() {
    questionContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // A tap only marks the row as picked and redraws the list so that row alone shows its
          // icon; the choice is recorded later, when the bottom button confirms it.
          questionAdapter.setChoiceId(questionAdapter.getItem(position).ChoiceId);
      }
    });

    bottomView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(answerArea.getVisibility() == View.VISIBLE) {
          // Answers are shown: submit on the last question, otherwise move to the next one
          if (currentQuestionIndex == otherQuestions.size() - 1) {
            // This runs only after the last question was confirmed, so myQuestionAndAnswers holds
            // one entry per question in message order.
            AnswerMessage answerMessage = new AnswerMessage();
            answerMessage.QuestionMessageId = questionMessageId;
            answerMessage.Answers = myQuestionAndAnswers;
            answerMessage.MatchRate = getMatchRate();
            commitAnswer(answerMessage);
          } else {
            questionContentView.setVisibility(View.VISIBLE);
            answerArea.setVisibility(View.GONE);
            // Resetting to -1 makes the confirm branch ignore presses until a new row is tapped.
            questionAdapter.setChoiceId(-1);
            currentQuestionIndex++;
            bottomView.setText(R.string.confirm);
            Question question = getQuestionById(otherQuestions.get(currentQuestionIndex).QuestionId);
            // The index is incremented before this call, so the count shown is index + 1: moving
            // from index 0 to 1 shows "(2/N)".
            setQuestionCountAndTitle(question.QuestionTitle, currentQuestionIndex + 1);
            refreshAdapter(question);
          }

        }else {
          // A choice was made: record it and compare with the other side's answer
          if (questionAdapter.getChoiceId() != -1) {
            // With no pick (-1) the press does nothing, and the list stays on screen.
            questionContentView.setVisibility(View.GONE);
            answerArea.setVisibility(View.VISIBLE);
            QuestionAndAnswer questionAndAnswer = new QuestionAndAnswer();
            Question question = otherQuestions.get(currentQuestionIndex);
            questionAndAnswer.QuestionId = question.QuestionId;
            questionAndAnswer.AnswerChoiceId = questionAdapter.getChoiceId();
            // The view toggles to the answer area right after this step, so each question gets
            // exactly one entry.
            myQuestionAndAnswers.add(questionAndAnswer);
            // The other side's choice comes from the map filled while loading; the user's own pick
            // is resolved through the library to get its full text.
            setAnswerView(otherQuestionChoiceMap.get(question).FullChoiceContent, getQuestionChoiceById(question.QuestionId, questionAdapter.getChoiceId()).FullChoiceContent);
            if (currentQuestionIndex == otherQuestions.size() - 1) {
              bottomView.setText(R.string.commit_answer);
            } else {
              bottomView.setText(R.string.next_question);
            }
          }
        }
      }
    });
  }

  /**
   * Missing id extras default to 0. Every question id and choice id in the message must exist in
   * the local library; an unknown question id makes getQuestionById return null, and reading its
   * QuestionId then throws.
   */
  private void loadQuestionAndAnswerContent(){
    Intent intent = getIntent();
    questionMessageJson = intent.getStringExtra(c_ExtraQuestionMessageJson);
    chatUserHeadUrl = intent.getStringExtra(c_ExtraUserHeadIcon);
    questionMessageId = intent.getLongExtra(c_ExtraMessageId, 0);
    userId = intent.getLongExtra(c_ExtraUserId, 0);
    ImageLoader.getInstance().displayImage(chatUserHeadUrl, otherSideHeadView, CEOptionsConfig.c_HeadDisplayOption);
    ImageLoader.getInstance().displayImage(MyProfileUtil.myProfile().IconUrl, myHeadView, CEOptionsConfig.c_HeadDisplayOption);
    questionMessage = JsonUtil.fromJson(questionMessageJson, new TypeToken<QuestionMessage>(){});
    QuestionLibrary questionLibrary = QuestionStorage.getQuestionLibrary();
    List<Question> questionList = questionLibrary.Questions;
    for(Question question:questionList){
      // Indexes the whole library by id so that the ids in the message can be resolved.
      questionHashMap.put(question.QuestionId, question);
    }

    // When parsing yields null, the loop is skipped and otherQuestions stays empty.
    if(questionMessage != null) {
      List<QuestionAndAnswer> questionAndAnswers = questionMessage.Questions;
      for(QuestionAndAnswer questionAndAnswer:questionAndAnswers){
        Question question = getQuestionById(questionAndAnswer.QuestionId);
        otherQuestions.add(question);
        // Keyed by the library Question instance; if a question id appears twice, the list holds
        // it twice but the map keeps only the later choice.
        otherQuestionChoiceMap.put(question, getQuestionChoiceById(question.QuestionId, questionAndAnswer.AnswerChoiceId));
      }
      setQuestionCountAndTitle(getQuestionById(otherQuestions.get(0).QuestionId).QuestionTitle, 1);
    }
  }

  /**
   * The adapter is created and attached once; later calls only swap the question, and setQuestion
   * redraws the list.
   */
  private void refreshAdapter(Question question){
    if(questionAdapter == null) {
      questionAdapter = new QuestionAdapter();
      questionContentView.setAdapter(questionAdapter);
    }
    questionAdapter.setQuestion(question);
  }

  private void setAnswerView(String otherAnswer, String myAnswer) {
    otherSideAnswerView.setText(otherAnswer);
    myAnswerView.setText(myAnswer);
  }

  private Question getQuestionById(long questionId){
    // Returns null for an id not in the library.
    return questionHashMap.get(questionId);
  }

  /**
   * Builds a fresh id-to-choice map on each call and returns null when the choice id is absent.
   */
  private QuestionChoice getQuestionChoiceById(long questionId, long choiceId){
    Question question = questionHashMap.get(questionId);
    List<QuestionChoice> questionChoices = question.Choices;
    HashMap<Long, QuestionChoice> choicesById = new HashMap<>();
    for(QuestionChoice questionChoice: questionChoices){
      choicesById.put(questionChoice.ChoiceId, questionChoice);
    }
    return choicesById.get(choiceId);
  }
  private String chatUserHeadUrl;
  private QuestionMessage questionMessage;
  /**
   * Id of the received question message; it is copied into the answer and used to mark that
   * message read.
   */
  private long questionMessageId = 0;
  private String questionMessageJson;
  private long userId;

  private HashMap<Long, Question> questionHashMap = new HashMap<>();
  /**
   * Questions in message order, paired with the other side's choice in otherQuestionChoiceMap; the
   * user's own answers go into myQuestionAndAnswers.
   */
  private List<Question> otherQuestions = new ArrayList<>();
  private HashMap<Question, QuestionChoice> otherQuestionChoiceMap = new HashMap<>();
  private List<QuestionAndAnswer> myQuestionAndAnswers = new ArrayList<>();

  /**
   * Zero-based index into otherQuestions; it starts at 0 and is incremented only when advancing.
   */
  private int currentQuestionIndex;
  private void setQuestionCountAndTitle(String title, int currentIndex){
    // The total comes from questionMessage.Questions, which has one entry for each item in
    // otherQuestions.
    questionCountView.setText(getQuestionCountText(currentIndex, questionMessage.Questions.size()));
    questionTitleView.setText(title);
  }

  /**
   * Counts the questions where the user's choice id equals the other side's, then returns an
   * integer percentage with truncation; for example, 2 matches out of 3 gives 200 / 3 = 66.
   */
  private int getMatchRate(){
    int matchCount = 0;
    for(QuestionAndAnswer myQuestionAndAnswer: myQuestionAndAnswers){
      if(otherQuestionChoiceMap.get(getQuestionById(myQuestionAndAnswer.QuestionId)).ChoiceId == myQuestionAndAnswer.AnswerChoiceId){
         matchCount++;
      }
    }
    return matchCount * 100 / otherQuestions.size();
  }

  /**
   * Lists the choices of one question and shows the icon only on the row whose ChoiceId equals
   * choiceId.
   */
  private class QuestionAdapter extends BaseAdapter{
    private Question question;
    private long choiceId = -1;
    public void setQuestion(Question question){
      this.question = question;
      notifyDataSetChanged();
    }
    public void setChoiceId(long choiceId){
      this.choiceId = choiceId;
      notifyDataSetChanged();
    }

    public long getChoiceId(){
      return this.choiceId;
    }

    @Override
    public int getCount() {
      // Shows zero rows until a question is set.
      return question == null ? 0 : question.Choices.size();
    }

    @Override
    public QuestionChoice getItem(int position) {
      return question.Choices.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position is the row id; the choice's identity is its ChoiceId, read through getItem.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null)
        convertView = View.inflate(CEAnswerMultiQuestionActivity.this , R.layout.ce_inflater_question_choice_item, null);
      TextView questionChoiceTitle =(TextView)convertView.findViewById(R.id.ce_inflater_question_choice_item_title);
      ImageView questionChoiceIcon = (ImageView)convertView.findViewById(R.id.ce_inflater_question_choice_item_icon);
      QuestionChoice questionChoice = getItem(position);
      questionChoiceTitle.setText(questionChoice.FullChoiceContent);
      // Both branches set the icon, so a recycled row never keeps a stale mark; INVISIBLE keeps
      // the icon's space so rows stay aligned.
      if(questionChoice.ChoiceId == choiceId){
        questionChoiceIcon.setVisibility(View.VISIBLE);
      }else{
        questionChoiceIcon.setVisibility(View.INVISIBLE);
      }
      return convertView;
    }
  }

  /**
   * Serializes once, so the server post, the local record and the next screen all carry the same
   * JSON. On failure only a toast shows; the answer area stays visible on the last question, so
   * pressing the button again rebuilds and resends the answer.
   */
  private void commitAnswer(final AnswerMessage answerMessage) {
    final String message = JsonUtil.toJson(answerMessage);
    ServerUtil_MessageV2.SendPost(userId, message, CoreEnums.MessageContentType.MultiQuestionAnswerJson, new IServerRequestHandler<ServerUtil_MessageV2.MessageV2_Send>() {
      @Override
      public void success(ServerUtil_MessageV2.MessageV2_Send data) {
        Log.d(BaseActivity.TAG, "data.MessageId:" + data.MessageId);
        // The local copy uses the id returned by the server.
        RichMessage m = newRichMessage(data.MessageId, message, CoreEnums.MessageContentType.MultiQuestionAnswerJson);
        MessageStorageV2.inst().addMessages(Collections.singletonList(m));
        // Marks the received question message as read, now that it has been answered.
        MessageStorageV2.inst().markMessageRead(userId, answerMessage.QuestionMessageId);
        goToViewMathRate(message);
      }

      @Override
      public void fail(Request request, @Nullable Response response, Exception exception) {
        showToast(R.string.send_fail);
      }
    }, this);
  }
  /**
   * The sender is the current user and the receiver is the chat partner from the extras; the time
   * is the device clock and the message is stored as already read.
   */
  private RichMessage newRichMessage(long messageId, String content, CoreEnums.MessageContentType contentType) {
    RichMessage m = new RichMessage();
    m.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
    m.UserId = MyProfileUtil.myId();
    m.MessageId = messageId;
    m.ContentType = contentType.val();
    m.Readed = CoreEnums.DBReaded.Readed;
    m.ToUserId = userId;
    m.Time = new Date();
    m.Content = content;
    return m;
  }

  private void goToViewMathRate(String answerMessageJson){
    Intent intent = new Intent(this, CEMatchRateActivity.class);
    intent.putExtra(CEMatchRateActivity.c_ExtraChatUserHead, chatUserHeadUrl);
    intent.putExtra(CEMatchRateActivity.c_QuestionMessageJson, questionMessageJson);
    intent.putExtra(CEMatchRateActivity.c_AnswerMessageJson, answerMessageJson);
    startActivity(intent);
    // finish removes this screen, so Back does not return to the answered questions.
    finish();
  }

  private String getQuestionCountText(int currentIndex, int total){
    // For example, (2, 5) gives "(2/5)".
    return String.format("(%s/%s)", currentIndex, total);
  }
}
