package com.norrivan.cecommon.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The press-to-talk recorder of the chat screens: RecordingVoiceView2 under the name they use.
 */
public class RecordingVoiceView extends RecordingVoiceView2 {

    public RecordingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecordingAvailable() {
        return isRecordingValide();
    }
}
