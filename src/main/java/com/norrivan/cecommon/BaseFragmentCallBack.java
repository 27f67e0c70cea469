/*
 * A listener the host activity implements to take fragment events.
 */
package com.norrivan.cecommon;

public interface BaseFragmentCallBack {
    void onCallBack(String tag, int eventId, Object data);
}
