/*
 * Reuses the shared CEMessageFragmentV2 message screen and only supplies this app's own list
 * adapter for it.
 */
package com.norrivan.latin01.activity.fragment;

import android.content.Context;

import com.norrivan.cecommon.activity.fragment.CEMessageFragmentV2;
import com.norrivan.cecommon.adapter.CEMessageListAdapterV2;
import com.norrivan.latin01.adapter.CMessageListAdapterV2;

public class MessageFragment extends CEMessageFragmentV2 {

    @Override
    protected CEMessageListAdapterV2 getAdapter(Context context) {
        return new CMessageListAdapterV2(context);
    }
}
