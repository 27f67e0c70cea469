/*
 * TextView that shows one entry of a list of key/value pairs and lets the user pick another.
 * setSelector stores the list and title, installs the click handler and picks the starting entry.
 * The current index is the shared state that the text, the dialog rows and getCurrentSelection all
 * read. A click checks the user's VIP level: at or above the required minimum it opens a
 * single-choice dialog, built on first use and reused after that. Below the minimum it starts the
 * configured activity with the levels that would qualify.
 */
package com.norrivan.cecommon.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivan.cecommon.R;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.utils.KeyValuePair;
import com.norrivan.cecommon.utils.MyProfileUtil;
import com.norrivan.cecommon.utils.StringUtil;

import java.util.List;

public class ServerParamTextView extends TextView implements View.OnClickListener {
    private static final String TAG = ServerParamTextView.class.getSimpleName();
    private String serverParamName;

    private Context context;

    private AlertDialog popUp;
    private ListView contentList;
    private ContentListAdapter adapter;

    private String title;
    private List<KeyValuePair<String, String>> selectorList;

    // Vip
    private CoreEnums.VipLevel targetMinVipLevel = CoreEnums.VipLevel.None;
    private Class<?> buyVipClass;


    private int oldSelection = 0;
    /**
     * Index into selectorList; the setters fall back to 0 when a key is not found, so it is never
     * negative.
     */
    private int currentSelection = 0;

    /**
     * No setter changes this, so an entry whose key equals StringUtil.noPreference() always
     * displays the title instead.
     */
    private boolean hideNoPreference = true;

    public ServerParamTextView(Context context) {
        super(context);
        this.init(context);
    }

    public ServerParamTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public ServerParamTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * The list must be non-empty, since updateText reads at least entry 0. For keys [A, B, C], a
     * default of B selects index 1, and a default of Z falls back to 0.
     */
    public void setSelector(List<KeyValuePair<String, String>> selector, String title, String defaultText) {
        this.selectorList = selector;
        this.title = title;
        this.setOnClickListener(this);

        currentSelection = KeyValuePair.indexOfKey(selector, defaultText);
        if (currentSelection < 0) {
            currentSelection = 0;
        }

        oldSelection = currentSelection;

        updateText();
    }

    /**
     * Same fallback as setSelector: an unknown key selects the first entry.
     */
    public void setCurrentSelectionOfKey(String key) {
        currentSelection = KeyValuePair.indexOfKey(selectorList, key);
        if (currentSelection < 0) {
            currentSelection = 0;
        }

        updateText();
    }

    private void updateText() {
        if (hideNoPreference && selectorList.get(currentSelection).key.equals(StringUtil.noPreference())) {
            this.setText(title);
        } else {
            this.setText(selectorList.get(currentSelection).key);
        }
    }

    public List<KeyValuePair<String, String>> getSelectorList() {
        return selectorList;
    }

    /**
     * Only stores the list; the shown text stays as it is until a selection setter runs
     * updateText.
     */
    public void setSelectorList(List<KeyValuePair<String, String>> selectorList) {
        this.selectorList = selectorList;
    }

    public String getServerParamName() {
        return serverParamName;
    }

    public void setServerParamName(String serverParamName) {
        this.serverParamName = serverParamName;
    }

    public CoreEnums.VipLevel getTargetMinVipLevel() {
        return targetMinVipLevel;
    }

    public void setTargetMinVipLevel(CoreEnums.VipLevel targetMinVipLevel) {
        this.targetMinVipLevel = targetMinVipLevel;
    }

    public void setBuyVipClass(Class<?> buyVipClass) {
        this.buyVipClass = buyVipClass;
    }


    public KeyValuePair<String, String> getCurrentSelection() {
        return selectorList.get(currentSelection);
    }

    @Override
    public void onClick(View view) {
        popUpShow();
    }

    public void popUpShow() {
        // Levels compare by their val() numbers, so an equal level passes.
        if (MyProfileUtil.myVipLevel().val() >= targetMinVipLevel.val()) {
            // The ListView, adapter and dialog are built only on the first qualifying click; later
            // clicks show the same dialog again.
            if (contentList == null) {
                contentList = new ListView(context);
                adapter = new ContentListAdapter(context, android.R.layout.simple_list_item_1, selectorList);
                contentList.setAdapter(adapter);
                contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes selectorList directly, because the adapter was built on
                        // that list.
                        currentSelection = position;
                        updateText();

                        popUp.dismiss();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setView(contentList);
                popUp = builder.create();
            }

            popUp.show();
            // Scrolls the list so the current entry is in view on each show.
            contentList.setSelection(currentSelection);
            popUp.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Log.d(TAG, "setOnShowListener");
                }
            });
        } else {
            // Offer every VIP level from the required minimum up to the highest
            int[] candidateLevels = new int[CoreEnums.VipLevel.c_MaxValue - targetMinVipLevel.val() + 1];
            // For a minimum of 2 and a c_MaxValue of 4, the array has 4 - 2 + 1 = 3 slots, filled
            // as {2, 3, 4}.
            for(int l = targetMinVipLevel.val(); l<=CoreEnums.VipLevel.c_MaxValue; ++l){
                candidateLevels[l-targetMinVipLevel.val()] = l;
            }

            // With no buyVipClass set, a click below the minimum does nothing.
            if(buyVipClass!= null) {
                Intent intent = new Intent(this.context, buyVipClass);
                // The levels travel as an int array under the extra key "Levels".
                intent.putExtra("Levels", candidateLevels);
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * Draws each dialog row from its own layout and marks the row at currentSelection with the
     * theme color and white text.
     */
    private class ContentListAdapter extends ArrayAdapter {
        List<KeyValuePair<String, String>> objects;
        private View currentSelect;

        public ContentListAdapter(Context context, int resource, List<KeyValuePair<String, String>> objects) {
            super(context, resource, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(ServerParamTextView.this.context, R.layout.ce_list_dialog_line, null);
            }

            TextView v = (TextView) convertView.findViewById(R.id.ce_list_dialog_line_text);
            v.setText(objects.get(position).key);

            // Both branches set the background and the text color, so a recycled row never keeps
            // an earlier highlight.
            if (position == currentSelection) {
                convertView.setBackgroundResource(R.color.ce_theme_color);
                v.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundResource(R.drawable.shape_ce_list_dialog_selector_bg);
                v.setTextColor(Color.BLACK);
            }

            return convertView;
        }
    }
}
