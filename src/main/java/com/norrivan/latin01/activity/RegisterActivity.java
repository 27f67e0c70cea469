/*
 * Registers a new user from an age picked on a wheel and a tapped gender button. The age is worked
 * out from the wheel index and passed to the shared registration logic, and a successful
 * registration opens the main screen and closes this one.
 */
package com.norrivan.latin01.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrivan.cecommon.CEConfig;
import com.norrivan.cecommon.activity.CERegisterActivity;
import com.norrivan.cecommon.customview.WheelView;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.UserV2_Register;
import com.norrivan.cecommon.utils.ViewUtil;
import com.norrivan.latin01.R;

import java.util.LinkedList;

public class RegisterActivity extends CERegisterActivity {

    static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Lowest selectable age; wheel index 0 stands for it.
     */
    private final int c_ageStart = 18;
    private int age;
    private CoreEnums.Gender gender;

    private WheelView ageWheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_register);
        ViewUtil.setBackgroundCornerFullRounded(findViewById(R.id.register_relativelayout_reg_male));
        ViewUtil.setBackgroundCornerFullRounded(findViewById(R.id.register_relativelayout_reg_female));

        ageWheelView = (WheelView) findViewById(R.id.register_wheelview_age_selector);
        LinkedList<String> ages = new LinkedList<>();
        // Builds the labels for ages 18 to 60 inclusive, 43 entries, so index i shows age i + 18.
        for (int i = c_ageStart; i <= 60; i++) {
            ages.add("" + i);
        }
        ageWheelView.setSubTitle(getString(R.string.age_metrics));
        ageWheelView.setItems(ages);
        // Index 2 preselects the label 20.
        ageWheelView.setSelectedIndex(2);

        CEConfig.reloadFromConfigResource();
    }

    /**
     * Any view other than the female button counts as male.
     */
    public void registerViewClick(View view) {
        if (view.getId() == R.id.register_relativelayout_reg_female) {
            gender = CoreEnums.Gender.Female;
        } else {
            gender = CoreEnums.Gender.Male;
        }
        // For example, wheel index 5 gives age 23.
        age = ageWheelView.getSelectedIndex() + c_ageStart;
        registerServer(gender, age);
    }

    public void onLoginAreaClick(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void goMainActivity(UserV2_Register data) {
        Intent main = new Intent(this, CMainActivity.class);
        startActivity(main);
        // Closing this screen keeps Back on the main screen from returning to registration.
        finish();
    }
}
