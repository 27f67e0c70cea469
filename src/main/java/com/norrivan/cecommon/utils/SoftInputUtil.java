/*
 * Shows or hides the on-screen keyboard for one EditText; showing first requests focus so the
 * keyboard attaches to that field, and hiding is handed to ViewUtil.hideKeyboard.
 */
package com.norrivan.cecommon.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtil {

    public static void showSoftInput(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, EditText editText) {
        ViewUtil.hideKeyboard(context, editText);
    }
}
