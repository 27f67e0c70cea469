/*
 * EditText bound to a server parameter name that reports whether its text differs from a baseline.
 * setOldText stores the baseline and shows it, isChanged compares the current text to it, and
 * getValue returns that text. The setters return this so calls can be chained.
 */
package com.norrivan.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class ServerParamEditText extends EditText {
    static final String TAG = ServerParamEditText.class.getSimpleName();

    public String serverParamName;

    /**
     * Stays empty until setOldText runs, so a field with no baseline counts as changed once any
     * text is typed.
     */
    private String oldText = "";

    public ServerParamEditText(Context context) {
        super(context);
    }

    public ServerParamEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServerParamEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * text must not be null, because isChanged calls equals on it.
     */
    public ServerParamEditText setOldText(String text){
        oldText = text;
        this.setText(text);
        return this;
    }


    public boolean isChanged() {
        Log.d(TAG, String.format("Param %s, oldValue:%s, nowValueIs:%s", serverParamName, oldText, this.getText().toString()));
        // Exact comparison: a change in case or a trailing space counts as a change.
        return !oldText.equals(this.getText().toString());
    }

    public String getServerParamName() {
        return serverParamName;
    }

    public ServerParamEditText setServerParamName(String serverParamName) {
        this.serverParamName = serverParamName;
        return this;
    }


    public String getValue() {
        return this.getText().toString();
    }
}
