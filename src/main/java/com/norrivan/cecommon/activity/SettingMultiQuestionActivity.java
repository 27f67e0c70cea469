/*
 * Lets the user pick one answer each for up to ten questions taken from a question library, and
 * saves the picks to the profile. The category grid is filled from the library cached in
 * QuestionStorage, or from a server fetch when none is cached; tapping a category puts that
 * category's questions into the expandable list, where each question is a group and its choices
 * are the children. Tapping a choice toggles or replaces the entry in questionChoiceHashMap, which
 * holds at most one choice id per question id across all categories. Both adapters read that map
 * when drawing check marks and ticks. The title bar's right area posts the map as JSON and
 * finishes; the separate leave-words line edits a text field of the profile through
 * CEInputTxtActivity, for VIP users only.
 */
package com.norrivan.cecommon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEOptionsConfig;
import com.norrivan.cecommon.R;
import com.norrivan.cecommon.customview.ExpandableGridView;
import com.norrivan.cecommon.customview.ExpandableListViewInScrollView;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.data.Question;
import com.norrivan.cecommon.data.QuestionAndAnswer;
import com.norrivan.cecommon.data.QuestionCategory;
import com.norrivan.cecommon.data.QuestionChoice;
import com.norrivan.cecommon.data.QuestionLibrary;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.QuestionStorage;
import com.norrivan.cecommon.utils.JsonUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 问题选择
 * 
 **/
public abstract class SettingMultiQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    ExpandableListView.OnChildClickListener
{
    private static final String TAG = SettingMultiQuestionActivity.class.getSimpleName();

    /**
     * Request code for the leave-words editor; onActivityResult only reacts to results that carry
     * this code.
     */
    private static final int c_RequestCodeForLy = 10;

    private ExpandableGridView questionCategories;
    private ExpandableListViewInScrollView questionListView;
    private TextView myQuestionChoiceHintView;
    private TextView selectedChoiceCount;

    private QuestionCategoriesAdapter categoriesAdapter;
    private QuestionChoiceAdapter questionChoiceAdapter;

    /**
     * Set either from QuestionStorage or from the server fetch in setViewData; category taps read
     * questions from it.
     */
    private QuestionLibrary questionLibrary;
    private TextView lyTextView;

    // 选项：问题ID，选择ID
    private HashMap<Long, Long> questionChoiceHashMap = new HashMap<>();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_setting_multi_question);

        questionCategories = $(R.id.c_activity_setting_multi_question_categories);
        questionListView = $(R.id.c_activity_setting_multi_question_list);
        myQuestionChoiceHintView = $(R.id.c_activity_setting_multi_question_my_choice_hint_view);
        selectedChoiceCount = $(R.id.c_activity_setting_multi_question_selected_choice_count);
        lyTextView = $(R.id.c_activity_setting_multi_question_ly_text);

        TitleBarView titleBarView = $(R.id.c_activity_setting_multi_question_title_bar);
        titleBarView.setLeftIcon();
        // The right area of the title bar acts as the save button.
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                saveQuestion();
            }
        });
        titleBarView.setBarBackgroundColor();

        questionCategories.setOnItemClickListener(this);
        categoriesAdapter = new QuestionCategoriesAdapter(this);
        questionChoiceAdapter = new QuestionChoiceAdapter(this);
        questionListView.setAdapter(questionChoiceAdapter);
        questionListView.setOnChildClickListener(this);

        $(R.id.c_activity_setting_multi_question_ly_line).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Users below the VIP level that hasLyPermission checks are sent to the subclass's
                // purchase screen instead of the editor.
                if (hasLyPermission())
                {
                    Intent intent = new Intent(SettingMultiQuestionActivity.this, CEInputTxtActivity.class);
                    startActivityForResult(intent, c_RequestCodeForLy);
                } else
                {
                    goBuyVipActivity();
                }
            }
        });

        // The saved profile is read after the adapters are built, because setMyQuestions hands its
        // list to questionChoiceAdapter.
        setViewData();
        setMyQuestions();
    }

    /**
     * Restores the saved answers from the profile JSON into the map and shows their questions as
     * the list, so the user starts from the current picks rather than a category. A saved question
     * id missing from QuestionStorage (no library yet, or an outdated one) is skipped; the
     * AnswerChoiceId of a found question must match a choice of that question.
     */
    private void setMyQuestions()
    {
        Member member = MyProfileUtil.myProfile();
        // When the profile has no saved questions, the list stays empty and the hint view keeps
        // its layout visibility until a category is tapped.
        if (!StringUtil.isNullOrEmpty(member.Questions))
        {
            List<QuestionAndAnswer> questionAndAnswers = JsonUtil.fromJson(member.Questions,
                    new TypeToken<List<QuestionAndAnswer>>()
                    {
                    });
            List<Question> questions = new ArrayList<>();
            for (QuestionAndAnswer questionAndAnswer : questionAndAnswers)
            {
                Question question = QuestionStorage.getQuestion(questionAndAnswer.QuestionId);
                if (question == null)
                    continue;
                questions.add(question);
                questionChoiceHashMap.put(question.QuestionId,
                        question.getQuestionChoice(questionAndAnswer.AnswerChoiceId).ChoiceId);
            }
            // Saved questions may come from different categories, so this first list is not tied
            // to any one category in the grid.
            questionChoiceAdapter.setQuestionList(questions);
            setQuestionHintTextVisibility();
            setMyQuestionChoiceCount();
        }

        // The leave-words text is shown separately and only when the profile has one; otherwise
        // the view keeps its layout text.
        if (!StringUtil.isNullOrEmpty(member.QuestionContent))
        {
            lyTextView.setText(member.QuestionContent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one that returns no Intent, changes nothing.
        if (requestCode == c_RequestCodeForLy && resultCode == RESULT_OK && data != null)
        {
            String lyContent = data.getStringExtra("LeaveWords");
            // An empty entry is replaced by the hint string, so the server always receives some
            // text.
            if (StringUtil.isNullOrEmpty(lyContent))
            {
                lyContent = getString(R.string.leave_words_of_hint);
            }

            // The text view shows the text once the server has stored it; a failed request keeps
            // the old text and tells the user.
            ServerUtil_UserV2.setProfile("question_content", lyContent, new IServerRequestHandler<Member>()
            {
                @Override public void success(final Member data)
                {
                    CEStorage.inst().setProfile(data);
                    runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            lyTextView.setText(data.QuestionContent);
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception exception)
                {
                    showToast(R.string.send_fail);
                }
            }, this);
        }
    }

    /**
     * True when the numeric VIP level is at or above the DiamondVip value; lower levels get the
     * purchase screen.
     */
    private boolean hasLyPermission()
    {
        return (MyProfileUtil.myVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val());
    }

    /**
     * Subclasses decide which purchase screen to open for users without the leave-words
     * permission.
     */
    protected abstract void goBuyVipActivity();

    private void setViewData()
    {
        questionLibrary = QuestionStorage.getQuestionLibrary();
        if (questionLibrary == null)
        {
            // No cached library: it is requested from the server with argument 0. On failure the
            // handler does nothing, so the category grid stays without an adapter and empty.
            ServerUtil_MessageV2.UpdateQuestionsLibrary(0, new IServerRequestHandler<QuestionLibrary>()
            {
                @Override public void success(QuestionLibrary data)
                {
                    questionLibrary = data;
                    runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            // The grid is filled on the UI thread, since the callback may arrive
                            // on another thread.
                            setViewWithData(data);
                        }
                    });
                }

                @Override
                public void fail(Request request, @Nullable Response response, Exception exception)
                {
                }
            }, this);
        } else
        {
            setViewWithData(questionLibrary);
        }
    }

    /**
     * The grid's adapter is attached only here, once categories exist, rather than in onCreate.
     */
    private void setViewWithData(QuestionLibrary data)
    {
        categoriesAdapter.setCategories(data.Categories);
        questionCategories.setAdapter(categoriesAdapter);
    }

    private void saveQuestion()
    {
        // With nothing selected the screen closes without contacting the server and without
        // setting a result, so the caller gets RESULT_CANCELED.
        if (questionChoiceHashMap.isEmpty())
        {
            finish();
        } else
        {
            // Each map entry becomes one question/answer pair; HashMap iteration order decides the
            // order in the posted JSON.
            List<QuestionAndAnswer> questionAndAnswers = new ArrayList<>();
            Set<Map.Entry<Long, Long>> choiceSet = questionChoiceHashMap.entrySet();
            for (Map.Entry<Long, Long> entry : choiceSet)
            {
                long questionId = entry.getKey();
                long choiceId = entry.getValue();
                questionAndAnswers.add(new QuestionAndAnswer(questionId, choiceId));
            }

            // The pairs go to the profile's "questions" field as a JSON array, the same format
            // setMyQuestions parses back.
            ServerUtil_UserV2.setProfilePost("questions", JsonUtil.toJson(questionAndAnswers),
                    new IServerRequestHandler<Member>()
                    {
                        @Override public void success(Member data)
                        {
                            // The returned profile is stored locally first, so setMyQuestions sees
                            // the new answers the next time the screen opens.
                            CEStorage.inst().setProfile(data);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void fail(Request request, @Nullable Response response, Exception exception)
                        {
                            // On failure the screen stays open with the selections kept, so the
                            // user can tap save again.
                            showToast(R.string.send_fail);
                        }
                    }, this);
        }
    }

    /**
     * A category tap replaces the question list with that category's questions; selections in the
     * map are kept, so answers from other categories still count toward the cap.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Hides the hint and shows the counter, the same switch that restoring saved answers does.
        setQuestionHintTextVisibility();

        questionChoiceAdapter.setQuestionList(setCategoryQuestionAndChoice(position));

        // Only the tapped cell gets the grey background; the others go back to the selector
        // drawable, so one category at a time looks selected.
        for (int i = 0; i < parent.getCount(); i++)
        {
            if (position == i)
            {
                view.setBackgroundColor(getResources().getColor(R.color.ce_selected_gray_background));
            } else
            {
                parent.getChildAt(i).setBackgroundResource(R.drawable.ce_selector_white_and_gray_item_background);
            }
        }

        // Clears the checked state of the list rows for the new question set, so no row stays
        // checked from the previous category.
        for (int i = 0; i < questionChoiceAdapter.getGroupCount(); i++)
        {
            questionListView.setItemChecked(i, false);
        }
    }

    private void setQuestionHintTextVisibility()
    {
        if (myQuestionChoiceHintView.getVisibility() != View.GONE)
        {
            myQuestionChoiceHintView.setVisibility(View.GONE);
        }

        if (selectedChoiceCount.getVisibility() != View.VISIBLE)
        {
            selectedChoiceCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is taken from the filtered category list of the adapter, so it can differ from
     * the index in the raw library list.
     */
    private List<Question> setCategoryQuestionAndChoice(int position)
    {
        QuestionCategory category = categoriesAdapter.getItem(position);
        return questionLibrary.getQuestionsByCategoryId(category);
    }

    /**
     * Two-level adapter: a group is a Question and its children are that question's Choices. The
     * check and tick icons come from questionChoiceHashMap rather than from list view state, so
     * callers must call notifyDataSetChanged after changing the map.
     */
    public class QuestionChoiceAdapter extends BaseExpandableListAdapter
    {
        private Context context;
        private List<Question> questionList;

        public QuestionChoiceAdapter(Context context)
        {
            this.context = context;
        }

        public void setQuestionList(List<Question> questionList)
        {
            this.questionList = questionList;
            notifyDataSetChanged();
        }

        @Override public int getGroupCount()
        {
            // Reports zero groups until setQuestionList has been called, so the list can be
            // attached in onCreate before any data exists.
            return questionList == null ? 0 : questionList.size();
        }

        @Override public int getChildrenCount(int groupPosition)
        {
            return questionList.get(groupPosition).Choices.size();
        }

        @Override public Question getGroup(int groupPosition)
        {
            return questionList.get(groupPosition);
        }

        @Override public QuestionChoice getChild(int groupPosition, int childPosition)
        {
            return questionList.get(groupPosition).Choices.get(childPosition);
        }

        /**
         * Positions serve as ids for groups and children, so an id is only valid for the list
         * currently set.
         */
        @Override public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.c_inflater_question_choice_group_view, null);
            }

            TextView questionNameView = (TextView) convertView
                    .findViewById(R.id.c_inflater_question_choice_group_title_view);
            ImageView leftIconView = (ImageView) convertView
                    .findViewById(R.id.c_inflater_question_choice_group_left_icon);
            ImageView rightIconView = (ImageView) convertView
                    .findViewById(R.id.c_inflater_question_choice_group_right_icon);

            questionNameView.setText(getGroup(groupPosition).QuestionTitle);
            convertView.setTag(leftIconView);

            // The group's check box shows whether any choice of this question is stored in the
            // map, whichever category shows it.
            if (questionChoiceHashMap.containsKey(getGroup(groupPosition).QuestionId))
            {
                leftIconView.setImageResource(R.drawable.question_check_box_true);
            } else
            {
                leftIconView.setImageResource(R.drawable.question_check_box_false);
            }

            // The right arrow points down while the group is expanded and right while collapsed.
            if (isExpanded)
            {
                rightIconView.setImageResource(R.drawable.arrow_down);
            } else
            {
                rightIconView.setImageResource(R.drawable.question_arrow_right);
            }

            return convertView;
        }

        @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.c_inflater_question_choice_child_view, null);
            }

            TextView questionChoiceTitleView = (TextView) convertView
                    .findViewById(R.id.c_inflater_question_choice_child_title_view);
            ImageView rightIconView = (ImageView) convertView
                    .findViewById(R.id.c_inflater_question_choice_child_right_icon);
            questionChoiceTitleView.setText(getChild(groupPosition, childPosition).ShortChoiceContent);
            long itemQuestionId = getGroup(groupPosition).QuestionId;
            long itemChoiceId = getChild(groupPosition, childPosition).ChoiceId;

            // The tick shows only on the child whose ChoiceId equals the stored choice for its
            // question; for example, if question 7 maps to choice 3, only that child of question 7
            // is ticked.
            if (questionChoiceHashMap.containsKey(itemQuestionId)
                    && questionChoiceHashMap.get(itemQuestionId) == itemChoiceId)
            {
                rightIconView.setVisibility(View.VISIBLE);
            } else
            {
                // INVISIBLE rather than GONE, so the row keeps its layout whether or not it is
                // ticked.
                rightIconView.setVisibility(View.INVISIBLE);
            }

            convertView.setTag(rightIconView);
            return convertView;
        }

        @Override public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

    }

    /**
     * Tapping the choice already stored for a question removes the answer; tapping any other
     * choice stores or replaces it through putQuestionToMap.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        Question question = questionChoiceAdapter.getGroup(groupPosition);
        QuestionChoice questionChoice = questionChoiceAdapter.getChild(groupPosition, childPosition);

        if (questionChoiceHashMap.containsKey(question.QuestionId))
        {
            long selectChoiceId = questionChoiceHashMap.get(question.QuestionId);
            if (questionChoice.ChoiceId == selectChoiceId)
            {
                questionChoiceHashMap.remove(question.QuestionId);
            } else
            {
                // Replacing an answer does not grow the count, so it is allowed at the cap too.
                putQuestionToMap(question, questionChoice);
            }
        } else
        {
            putQuestionToMap(question, questionChoice);
        }
        // Redraws both group check boxes and child ticks, since both read the map, then updates
        // the counter.
        questionChoiceAdapter.notifyDataSetChanged();
        setMyQuestionChoiceCount();

        // Returning false leaves the click unconsumed, so ExpandableListView goes on with its own
        // child click handling.
        return false;
    }

    /**
     * Selections are capped at 10 across all categories, matching the counter text. A pick for an
     * eleventh question is dropped without any message; a new choice for an answered one replaces it.
     */
    private void putQuestionToMap(Question question, QuestionChoice questionChoice)
    {
        if (questionChoiceHashMap.size() < 10 || questionChoiceHashMap.containsKey(question.QuestionId))
        {
            questionChoiceHashMap.put(question.QuestionId, questionChoice.ChoiceId);
        }
    }

    /**
     * Counter text is the map size out of the fixed cap of 10, for example "(3/10)" with three
     * answered questions.
     */
    private void setMyQuestionChoiceCount()
    {
        String choiceCount = String.format("(%s/10)", questionChoiceHashMap.size());
        selectedChoiceCount.setText(choiceCount);
    }

    /**
     * Grid adapter of question categories; each cell shows the category icon, loaded from
     * CategoryIcon by ImageLoader, and the category name.
     */
    public class QuestionCategoriesAdapter extends BaseAdapter
    {
        private Context context;
        private List<QuestionCategory> categories;

        public QuestionCategoriesAdapter(Context context)
        {
            this.context = context;
            categories = new ArrayList<>();
        }

        /**
         * Categories with id 0 are left out, so grid positions count only the categories with a
         * non-zero id.
         */
        public void setCategories(List<QuestionCategory> categories)
        {
            for (QuestionCategory category : categories)
            {
                if (category.CategoryId != 0)
                {
                    this.categories.add(category);
                }
            }
            notifyDataSetChanged();
        }

        @Override public int getCount()
        {
            return categories.size();
        }

        @Override public QuestionCategory getItem(int position)
        {
            return categories.get(position);
        }

        @Override public long getItemId(int position)
        {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.c_inflater_question_category_item, null);
            }

            ImageView categoryIcon = (ImageView) convertView.findViewById(R.id.c_inflater_question_category_item_icon);
            TextView categoryName = (TextView) convertView.findViewById(R.id.c_inflater_question_category_item_text);

            QuestionCategory questionCategory = getItem(position);
            // ImageLoader loads the icon asynchronously into the recycled view with the shared
            // display options.
            ImageLoader.getInstance().displayImage(questionCategory.CategoryIcon, categoryIcon,
                    CEOptionsConfig.c_DisplayImageOption);
            categoryName.setText(questionCategory.CategoryName);

            return convertView;
        }
    }
}
