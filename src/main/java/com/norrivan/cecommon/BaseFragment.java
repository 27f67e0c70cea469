package com.norrivan.cecommon;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivan.cecommon.utils.ViewUtil;

/**
 * Base of the tab and pager fragments: lookups in the fragment's view, the shown flag the tab
 * shell keeps, and a callback to the host activity tagged with the fragment's class name.
 */
public class BaseFragment extends Fragment {
    private boolean isDisplaying;

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) getView().findViewById(id);
    }

    public ImageView $ImageView(int id) {
        return $(id);
    }

    public TextView $TextView(int id) {
        return $(id);
    }

    public int $drawable(String name) {
        return ViewUtil.$drawable(getActivity(), name);
    }

    public void onSelect() {
    }

    public void setIsDisplaying(boolean isDisplaying) {
        this.isDisplaying = isDisplaying;
    }

    public boolean isDisplaying() {
        return isDisplaying;
    }

    public void callbackToActivity(int eventId, Object data) {
        ((BaseFragmentCallBack) getActivity()).onCallBack(getClass().getSimpleName(), eventId, data);
    }
}
