/*
 * Edits one profile text field: the int tag passed under c_ExtraTitleBarTitle picks which field is
 * shown, prefilled and saved. Introduction uses its own EditText, while nickname and the four
 * contacts share the nickname EditText, the contacts getting the introduction title and hint. On
 * save the trimmed text is sent to ServerUtil_UserV2.setProfile under one server parameter name.
 * On success the returned Member is written to CEStorage and a result code naming the field is set
 * before finishing, so the caller can re-read storage; empty input, an unknown tag or a failed
 * request finish with no result set.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class CInputIntroductionActivity extends BaseActivity {

    /**
     * Result codes read by CEditProfileActivity.onActivityResult; they must stay distinct from
     * each other and from RESULT_CANCELED (0), which the caller receives whenever no result is
     * set.
     */
    public static final int c_ResultCodeForIntroduction=11;
    public static final int c_ResultCodeForNickname=12;
    public static final int c_ResultCodeForContact1=201;
    public static final int c_ResultCodeForContact2=202;
    public static final int c_ResultCodeForContact3=203;
    public static final int c_ResultCodeForContact4=204;

    /**
     * Intent extra key whose value is an int tag, not title text; the tag constants below select
     * the field to edit.
     */
    public static final String c_ExtraTitleBarTitle="TitleBarTitle";
    public static final int c_ExtraInputIntroduction=1;
    public static final int c_ExtraInputNickname=2;
    public static final int c_ExtraInputContact1=101;
    public static final int c_ExtraInputContact2=102;
    public static final int c_ExtraInputContact3=103;
    public static final int c_ExtraInputContact4=104;

    private TitleBarView titleBarView;
    private EditText inputIntroductionView;
    private EditText inputNicknameView;
    /**
     * Read once in onCreate and defaulting to 0 when the extra is missing; 0 matches no case, so
     * no field is set up and saving just finishes.
     */
    private int inputTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c_activity_input_introduction);
        titleBarView=$(R.id.c_activity_input_profile_title_bar);
        inputIntroductionView=$(R.id.c_activity_input_profile_introduction);
        inputNicknameView=$(R.id.c_activity_input_profile_nickname);
        inputTag=getIntent().getIntExtra(c_ExtraTitleBarTitle,0);
        initViews();
        bindClick();
    }

    private void initViews(){
        Member myMember= MyProfileUtil.myProfile();
        switch (inputTag){
            case c_ExtraInputIntroduction:
                titleBarView.setCenterTitleText(this.getString(R.string.introduction));
                inputIntroductionView.setVisibility(View.VISIBLE);
                inputNicknameView.setVisibility(View.GONE);
                // Prefills only when StringUtil.isNotEdit returns false for the stored value;
                // otherwise the field opens empty.
                if (!StringUtil.isNotEdit(myMember.Description))
                    inputIntroductionView.setText(myMember.Description);
                break;
            case c_ExtraInputNickname:
                titleBarView.setCenterTitleText(this.getString(R.string.input_nickname));
                inputIntroductionView.setVisibility(View.GONE);
                inputNicknameView.setVisibility(View.VISIBLE);
                if (!StringUtil.isNotEdit(myMember.Name))
                    inputNicknameView.setText(myMember.Name);
                break;
            // Contact tags reuse inputNicknameView, so saveProfile must read their text from that
            // same view.
            case c_ExtraInputContact1:
                if (!StringUtil.isNotEdit(myMember.ContactA))
                    inputNicknameView.setText(myMember.ContactA);
                setContactView();
                break;
            case c_ExtraInputContact2:
                if (!StringUtil.isNotEdit(myMember.ContactB))
                    inputNicknameView.setText(myMember.ContactB);
                setContactView();
                break;
            case c_ExtraInputContact3:
                if (!StringUtil.isNotEdit(myMember.ContactC))
                    inputNicknameView.setText(myMember.ContactC);
                setContactView();
                break;
            case c_ExtraInputContact4:
                if (!StringUtil.isNotEdit(myMember.ContactOther))
                    inputNicknameView.setText(myMember.ContactOther);
                setContactView();
                break;
            default:
                break;
        }
    }

    private void setContactView(){
        titleBarView.setCenterTitleText(this.getString(R.string.input_introduction));
        inputIntroductionView.setVisibility(View.GONE);
        inputNicknameView.setVisibility(View.VISIBLE);
        inputNicknameView.setHint(R.string.input_introduction);
    }

    private void bindClick(){
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile(){
        // Maps the tag to its server parameter name and input view; values are trimmed, so "  Ana
        // " is sent as "Ana" and whitespace-only input becomes empty.
        switch (inputTag){
            case c_ExtraInputIntroduction:
                saveProfile("description",inputIntroductionView.getText().toString().trim());
                break;
            case c_ExtraInputNickname:
                saveProfile("name",inputNicknameView.getText().toString().trim());
                break;
            case c_ExtraInputContact1:
                saveProfile("contact_a",inputNicknameView.getText().toString().trim());
                break;
            case c_ExtraInputContact2:
                saveProfile("contact_b",inputNicknameView.getText().toString().trim());
                break;
            case c_ExtraInputContact3:
                saveProfile("contact_c",inputNicknameView.getText().toString().trim());
                break;
            case c_ExtraInputContact4:
                saveProfile("contact_other",inputNicknameView.getText().toString().trim());
                break;
            default:
                finish();
                break;
        }
    }

    private void saveProfile(String serverParamName,String content){
        // Empty content ends the screen with no request and no result, so the caller gets
        // RESULT_CANCELED and the stored value is left as it was.
        if (StringUtil.isNullOrEmpty(content)){
            finish();
            return;
        }
        ServerUtil_UserV2.setProfile(serverParamName, content, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                // The profile is stored before setResult and finish because the caller reloads it
                // from CEStorage as soon as the result arrives.
                CEStorage.inst().setProfile(data);
                Intent intent=new Intent();
                switch (inputTag) {
                    case c_ExtraInputIntroduction:
                        setResult(c_ResultCodeForIntroduction, intent);
                        break;
                    case c_ExtraInputNickname:
                        setResult(c_ResultCodeForNickname, intent);
                        break;
                    case c_ExtraInputContact1:
                        setResult(c_ResultCodeForContact1,intent);
                        break;
                    case c_ExtraInputContact2:
                        setResult(c_ResultCodeForContact2,intent);
                        break;
                    case c_ExtraInputContact3:
                        setResult(c_ResultCodeForContact3,intent);
                        break;
                    case c_ExtraInputContact4:
                        setResult(c_ResultCodeForContact4,intent);
                        break;
                    default:
                        break;
                }
                finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                // Failure finishes without setResult, so the caller sees RESULT_CANCELED and
                // refreshes no label.
                finish();
            }
        }, this);
    }
}
