/*
 * Base screen whose helpers are used by subclasses. It finds views by numeric id or by resource
 * name, and shows toasts and OK/Cancel alerts from any thread by moving the work onto the UI
 * thread. It also starts a purchase through IabTopTipHelper and gives that helper the first chance
 * at every activity result.
 */
package com.norrivan.cecommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrivan.cecommon.utils.IabTopTipHelper;
import com.norrivan.cecommon.utils.ViewUtil;

/**
 * Base of every screen: view lookups by id or name, thread-safe toasts and alerts, and the
 * top-bar purchase retry (IabTopTipHelper).
 */
public class BaseActivity extends FragmentActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set by buyProduct. It stays null until a purchase starts, and onActivityResult checks for
     * that before using it.
     */
    private IabTopTipHelper iabTopTipHelper;

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Resolves the name to an id through ViewUtil.$id, then looks the view up like $(int).
     */
    public <T extends View> T $(String idName) {
        return $(ViewUtil.$id(this, idName));
    }

    public ImageView $ImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public int $drawable(String name) {
        return ViewUtil.$drawable(this, name);
    }

    public ColorStateList $color(int colorRes) {
        return ContextCompat.getColorStateList(this, colorRes);
    }

    public void showToast(int stringResId) {
        showToast(getString(stringResId));
    }

    public void showToast(final String text) {
        // Posted to the UI thread, so background callbacks such as server handlers can call this
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alert(final String message, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already going away, since a window can't
                // be attached to a finishing activity.
                if (isFinishing())
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onOk);
                // With no cancel listener the dialog has only an OK button.
                if (onCancel != null)
                    builder.setNegativeButton(android.R.string.cancel, onCancel);
                builder.show();
            }
        });
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void buyProduct(String productId) {
        // Each call makes a new helper and replaces any earlier one, so only the latest purchase
        // receives results.
        iabTopTipHelper = new IabTopTipHelper(this, productId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the helper reports the result as handled, the method returns without calling super.
        // Otherwise the result goes on to the usual fragment dispatch.
        if (iabTopTipHelper != null && iabTopTipHelper.getHelper() != null
                && iabTopTipHelper.getHelper().handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
