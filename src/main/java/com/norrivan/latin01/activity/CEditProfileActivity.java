/*
 * Lets the signed-in user edit their own profile: nickname, introduction, four contact entries, a
 * voice recording and a set of picker fields. Text fields are edited one at a time in
 * CInputIntroductionActivity, which saves each value itself and reports back through a result
 * code. This screen then re-reads the stored profile and refreshes the matching label. Picker
 * fields are collected in editors and sent together through ServerUtil_UserV2.SetProfile when the
 * title bar's right area is tapped. The recording is downloaded, then played or re-recorded in a
 * RecordingDialog, and is uploaded only if the confirmed path differs from the last downloaded
 * file; member must be loaded by initProfileLines before any click handler reads it.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.customview.DatePickerEditText;
import com.norrivan.cecommon.customview.NumberPickerEditText;
import com.norrivan.cecommon.customview.ServerParamEditText;
import com.norrivan.cecommon.customview.TitleBarView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.Member;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ObjectUploadUtil;
import com.norrivan.cecommon.server.ServerUtil;
import com.norrivan.cecommon.server.ServerUtil_UserV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.utils.FileUtil;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.ProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;
import com.norrivan.latin01.R;
import com.norrivan.latin01.customview.RecordingDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public class CEditProfileActivity extends BaseActivity implements View.OnClickListener,
        RecordingDialog.OnRecordingDialogCallback {

    /**
     * Request codes passed to startActivityForResult when opening the text editor;
     * onActivityResult does not read them back and dispatches on the result code instead, where
     * the contact values 201–204 coincide with CInputIntroductionActivity's contact result codes.
     */
    public static final int c_RequestCodeForIntroduction = 1;
    public static final int c_RequestCodeForNickname = 2 ;
    public static final int c_RequestCodeForContact1=201;
    public static final int c_RequestCodeForContact2=202;
    public static final int c_RequestCodeForContact3=203;
    public static final int c_RequestCodeForContact4=204;

    private TitleBarView titleBarView;
    private TextView introductionTextView;
    private TextView nicknameTextView;
    private TextView contactTextView1;
    private TextView contactTextView2;
    private TextView contactTextView3;
    private TextView contactTextView4;

    private ImageView recordingIconView;

    /**
     * Picker views filled in initProfileLines, each tagged with the server parameter name it
     * writes; the whole list is handed to SetProfile on save, so only pickers added here take part
     * in that save.
     */
    private List<ServerParamEditText> editors = new ArrayList<>();

    //个人信息
    private Member member;

    // 记录当前本地最新的录音文件的全路径，以免多次重复保存
    private String localRecordingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c_activity_edit_profile);
        titleBarView=$(R.id.c_activity_edit_profile_title_bar);
        introductionTextView=$(R.id.c_activity_edit_profile_introduction_text_view);
        nicknameTextView=$(R.id.c_activity_edit_profile_nickname_text_view);
        contactTextView1=$(R.id.c_activity_edit_profile_contact_view_1);
        contactTextView2=$(R.id.c_activity_edit_profile_contact_view_2);
        contactTextView3=$(R.id.c_activity_edit_profile_contact_view_3);
        contactTextView4=$(R.id.c_activity_edit_profile_contact_view_4);

        recordingIconView=$(R.id.c_activity_edit_recording_icon_view);

        // Views must be looked up before this point because both calls dereference them, and
        // initProfileLines also loads member, which the click handlers and
        // refreshRecordingIconView read.
        bindViewOnClickListener();

        initProfileLines();
    }

    private void bindViewOnClickListener(){

        // The title bar's right area is the save action; it submits only the picker fields, since
        // each text field is already saved by the editor screen before returning.
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEditedProfile();
            }
        });

        $(R.id.c_activity_edit_profile_recording_line).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_introduction_line).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_nickname_line).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_contact_line_1).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_contact_line_2).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_contact_line_3).setOnClickListener(this);
        $(R.id.c_activity_edit_profile_contact_line_4).setOnClickListener(this);

    }

    private void saveEditedProfile(){
        saveProfile();
    }

    private void refreshRecordingIconView(){
        // A null or empty Recording value shows the record icon and any other value the play icon;
        // this runs on start and again after each successful upload.
        if(StringUtil.isNullOrEmpty(member.Recording))
            recordingIconView.setImageResource(R.drawable.c_audio_recording_icon);
        else
            recordingIconView.setImageResource(R.drawable.c_audio_play_icon);
    }

    @Override
    public void onClick(View view) {
        // Each text row opens CInputIntroductionActivity with an int tag under
        // c_ExtraTitleBarTitle that selects the field: 1 introduction, 2 nickname, 101–104
        // contacts one to four. The recording row starts a download instead.
        switch (view.getId()){
            case R.id.c_activity_edit_profile_recording_line:
                downloadRecordingAndShowDialog();
                break;
            case R.id.c_activity_edit_profile_introduction_line:
                Intent introductionIntent=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                introductionIntent.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputIntroduction);
                startActivityForResult(introductionIntent,c_RequestCodeForIntroduction);
                break;
            case R.id.c_activity_edit_profile_nickname_line:
                Intent nicknameIntent=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                nicknameIntent.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputNickname);
                startActivityForResult(nicknameIntent,c_RequestCodeForNickname);
                break;
            case R.id.c_activity_edit_profile_contact_line_1:
                Intent contactIntent1=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                contactIntent1.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputContact1);
                startActivityForResult(contactIntent1,c_RequestCodeForContact1);
                break;
            case R.id.c_activity_edit_profile_contact_line_2:
                Intent contactIntent2=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                contactIntent2.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputContact2);
                startActivityForResult(contactIntent2,c_RequestCodeForContact2);
                break;
            case R.id.c_activity_edit_profile_contact_line_3:
                Intent contactIntent3=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                contactIntent3.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputContact3);
                startActivityForResult(contactIntent3,c_RequestCodeForContact3);
                break;
            case R.id.c_activity_edit_profile_contact_line_4:
                Intent contactIntent4=new Intent(CEditProfileActivity.this, CInputIntroductionActivity.class);
                contactIntent4.putExtra(CInputIntroductionActivity.c_ExtraTitleBarTitle, CInputIntroductionActivity.c_ExtraInputContact4);
                startActivityForResult(contactIntent4,c_RequestCodeForContact4);
                break;
            // Clicks from any other view are ignored.
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile is reloaded from CEStorage for every result, including a cancel, because the
        // editor screen writes the server's updated Member there before returning; only the label
        // named by the result code is then refreshed.
        member=CEStorage.inst().getProfile();
        // Dispatches on resultCode: the editor returns 11 for introduction, 12 for nickname and
        // 201–204 for the contacts, while empty input or a failed request returns RESULT_CANCELED
        // (0), which falls to default and changes no label.
        switch (resultCode){
            case CInputIntroductionActivity.c_ResultCodeForNickname:
                nicknameTextView.setText(member.Name);
                break;
            case CInputIntroductionActivity.c_ResultCodeForIntroduction:
                introductionTextView.setText(member.Description);
                break;
            case CInputIntroductionActivity.c_ResultCodeForContact1:
                contactTextView1.setText(member.ContactA);
                break;
            case CInputIntroductionActivity.c_ResultCodeForContact2:
                contactTextView2.setText(member.ContactB);
                break;
            case CInputIntroductionActivity.c_ResultCodeForContact3:
                contactTextView3.setText(member.ContactC);
                break;
            case CInputIntroductionActivity.c_ResultCodeForContact4:
                contactTextView4.setText(member.ContactOther);
                break;
            default:
                break;
        }
    }



    /**
     * 显示录音弹窗
     */
    private void showRecordingDialog(String path){
        // An empty path means nothing is recorded yet, so the dialog starts with duration 0;
        // otherwise the duration is read from the local file through
        // FileUtil.getRecordingDuration.
        RecordingDialog recordingDialog;
        if(StringUtil.isNullOrEmpty(path))
            recordingDialog=new RecordingDialog(CEditProfileActivity.this,this,path,0);
        else
            recordingDialog=new RecordingDialog(CEditProfileActivity.this,this,path, FileUtil.getRecordingDuration(CEditProfileActivity.this,path));
        recordingDialog.showRecordingDialog();
    }

    // 下载录音，然后显示对话框
    private void downloadRecordingAndShowDialog(){
        // With no stored Recording value the dialog opens at once with an empty path; otherwise
        // the file is fetched first and the dialog opens only when the download reports its local
        // path.
        if(StringUtil.isNullOrEmpty(member.Recording)){
            showRecordingDialog("");
        }else{
            // 下载录音
            ServerUtil.downloadObject(member.Recording, new IServerRequestHandler<String>() {
                @Override
                public void success(final String data) {
                    // Remembers the downloaded path so onRecordingConfirm can tell an unchanged
                    // recording from a newly made one and skip re-uploading it.
                    localRecordingPath=data;
                    // Building and showing the dialog touches views, so it is posted to the UI
                    // thread from the request callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRecordingDialog(data);
                        }
                    });
                }

                // A failed download opens no dialog.
                @Override
                public void fail(Request request, @Nullable Response response, Exception e) {
                }
            },this);
        }
    }

    /**
     * 录音确定按钮监听
     */
    @Override
    public void onRecordingConfirm(String recordingPath, long duration) {
        // 如果录音没有变更则不重复上传
        if(!recordingPath.equals(localRecordingPath))
            sendVoice(recordingPath);
    }


    /**
     * Uploads the file as a Recording object; on success the returned Member replaces both the
     * in-memory and the stored profile, so refreshRecordingIconView reads its Recording value.
     */
    private void sendVoice(String filePath){
        ObjectUploadUtil.UploadMySimpleObject(filePath, CoreEnums.CloudObjectType.Recording,new IServerRequestHandler<Member>(){
            @Override
            public void success(final Member data) {
                member=data;
                // Storing it keeps CEStorage in step with member, since onActivityResult later
                // overwrites member from storage and would otherwise drop the upload's result.
                CEStorage.inst().setProfile(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecordingIconView();
                    }
                });
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                // A failed upload leaves member, the stored profile and the icon unchanged and
                // only shows a toast.
                showToast(R.string.upload_fail);
            }
        },this);
    }


    /**
     * SetProfile is given every picker in editors and returns whether anything changed; success
     * stores the returned Member and sets the modify-profile flag, while failure shows a toast,
     * and both close the screen.
     */
    private void saveProfile(){
        boolean changed= ServerUtil_UserV2.SetProfile(editors, new IServerRequestHandler<Member>() {
            @Override
            public void success(Member data) {
                CEStorage.inst().setProfile(data);
                CEStorage.inst().setIsModifyProfile(true);
                CEditProfileActivity.this.finish();
            }

            @Override
            public void fail(Request request, @Nullable Response response, Exception exception) {
                showToast(R.string.upload_fail);
                CEditProfileActivity.this.finish();
            }
        }, CEditProfileActivity.this);

        // When no change is reported the event is only logged and nothing here calls finish, so
        // the screen stays open.
        if(!changed)
            Log.d(TAG, "profile not changed, skip save!");
    }

    private void initProfileLines(){
        // Loads the profile from MyProfileUtil; the labels, the recording icon and each picker's
        // starting value all come from this one Member.
        member= MyProfileUtil.myProfile();
        refreshRecordingIconView();

        introductionTextView.setText(member.Description);
        nicknameTextView.setText(member.Name);
        contactTextView1.setText(member.ContactA);
        contactTextView2.setText(member.ContactB);
        contactTextView3.setText(member.ContactC);
        contactTextView4.setText(member.ContactOther);
        //生日
        DatePickerEditText birthdayDate= $(R.id.c_activity_edit_profile_birthday);
        // Each picker gets a dialog title, its current value from member and, for list pickers,
        // the choices from ProfileUtil, then is tagged with the server parameter name through the
        // chained setServerParamName call.
        birthdayDate.setPicker(getString(R.string.f_intercept_select_birthday_title),member.Birthday).setServerParamName("birthday");
        editors.add(birthdayDate);
        //常住地
        NumberPickerEditText oftenLocal= $(R.id.c_activity_edit_profile_area);
        oftenLocal.setPicker(getString(R.string.f_edit_choose_usually_often_local),member.Area, ProfileUtil.getAreaChoiceList()).setServerParamName("province");
        editors.add(oftenLocal);
        //身高
        NumberPickerEditText heightPicker= $(R.id.c_activity_edit_profile_height);
        // Height and weight also pass a metric from ProfileUtil, and take both their displayed
        // value and server parameter name from ProfileUtil instead of a fixed string.
        heightPicker.setPicker(getString(R.string.f_edit_chose_height), ProfileUtil.getHeightDescription(member),ProfileUtil.getHeightChoiceList(), ProfileUtil.getHeightMetrics()).setServerParamName(ProfileUtil.getHeightServerParamName());
        editors.add(heightPicker);


        //月收入
        NumberPickerEditText incomePicker= $(R.id.c_activity_edit_profile_income);
        incomePicker.setPicker(getString(R.string.f_edit_choose_income),member.Income, ProfileUtil.getIncomeChoiceList()).setServerParamName("income");
        editors.add(incomePicker);

        //学历
        NumberPickerEditText educationPicker= $(R.id.c_activity_edit_profile_education);
        educationPicker.setPicker(getString(R.string.f_edit_please_choose),member.Education, ProfileUtil.getEducationChoiceList()).setServerParamName("education");
        editors.add(educationPicker);

        //职业类型
        NumberPickerEditText workPicker= $(R.id.c_activity_edit_profile_work);
        workPicker.setPicker(getString(R.string.f_edit_please_choose),member.Work, ProfileUtil.getWorkChoiceList()).setServerParamName("work");
        editors.add(workPicker);

        //星座
        NumberPickerEditText constellationPicker= $(R.id.c_activity_edit_profile_constellation);
        constellationPicker.setPicker(getString(R.string.f_edit_please_choose_constellation),member.Constellation, ProfileUtil.getConstellationChoiceList()).setServerParamName("constellation");
        editors.add(constellationPicker);

        //体重或体型
        TextView weightOrBodyType=$(R.id.c_activity_edit_profile_weight_or_body_type_label);
        // CEConfig.c_IsInternational only switches the label text between body type and weight;
        // the picker below uses the same ProfileUtil calls either way.
        if (CEConfig.c_IsInternational)
            weightOrBodyType.setText(R.string.body_type);
        else
            weightOrBodyType.setText(R.string.weight);
        NumberPickerEditText weightOrBodyTypePicker= $(R.id.c_activity_edit_profile_weight_or_body_type);
        weightOrBodyTypePicker.setPicker(getString(R.string.f_edit_please_choose), ProfileUtil.getWeightDescription(member), ProfileUtil.getWeightChoiceList(), ProfileUtil.getWeightMetrics()).setServerParamName(ProfileUtil.getWeightServerParamName());
        editors.add(weightOrBodyTypePicker);
    }
}
