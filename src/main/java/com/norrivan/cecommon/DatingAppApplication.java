/*
 * The application object holds app-wide state. It keeps a static instance for getAppContext,
 * tracks the live activities and the one last resumed, and runs a message poll loop on the main
 * looper. The loop runs once startPollMessages has been called. Each step either skips, when
 * nobody is logged in, or requests MyReceived after the stored last id and stores the result.
 * Every path then schedules the next step after the current interval. The interval can be switched
 * between fast and slow at any time.
 */
package com.norrivan.cecommon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.data.RichMessage;
import com.norrivan.cecommon.server.IServerRequestHandler;
import com.norrivan.cecommon.server.ServerUtil_MessageV2;
import com.norrivan.cecommon.storage.CEStorage;
import com.norrivan.cecommon.storage.MessageStorageV2;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: app-wide flags, the activity tracker and the message poller, which asks
 * MessageV2/MyReceived after the last received id and stores what arrives in MessageStorageV2.
 */
public class DatingAppApplication extends Application {
    /**
     * 5 s, used by setFastMessagePollInterval.
     */
    private static final long c_FastMessagePollInterval = 5 * 1000;
    /**
     * 30 s, the starting interval and the value of setSlowMessagePollInterval.
     */
    private static final long c_SlowMessagePollInterval = 30 * 1000;
    /**
     * Assigned in attachBaseContext, before onCreate, so getAppContext works during early start-up
     * such as static initialisers.
     */
    private static DatingAppApplication s_Instance;

    private CoreEnums.AppVersion appVersion;
    private boolean showTopTip = true;
    private boolean needRefreshProfile;
    /**
     * Until this is set true, pollMessages sends no request and only reschedules itself.
     */
    private boolean isLogined;
    private final DatingAppLifeCycleCallbacks lifeCycleCallbacks = new DatingAppLifeCycleCallbacks();
    private Handler pollHandler;
    private long messagePollInterval = c_SlowMessagePollInterval;
    /**
     * Always the same Runnable instance, so removeCallbacks can cancel a pending poll before a new
     * one is posted.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollMessages();
        }
    };

    public static DatingAppApplication getInstance() {
        return s_Instance;
    }

    public static Context getAppContext() {
        // Needs attachBaseContext to have run; before that s_Instance is null.
        return s_Instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        s_Instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_Instance = this;
        // Registered first so the tracker sees every activity created after this point.
        registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        // Must run before any displayImage call in the app.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
    }

    public CoreEnums.AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(CoreEnums.AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public CoreEnums.PayWay getAppPayWay() {
        // Fixed; no other pay way is returned.
        return CoreEnums.PayWay.GooglePay;
    }

    public boolean getShowTopTip() {
        return showTopTip;
    }

    public void setShowTopTip(boolean showTopTip) {
        this.showTopTip = showTopTip;
    }

    public boolean isNeedRefreshProfile() {
        return needRefreshProfile;
    }

    public void setNeedRefreshProfile(boolean needRefreshProfile) {
        this.needRefreshProfile = needRefreshProfile;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public DatingAppLifeCycleCallbacks getDatingAppLifeCycleCallbacks() {
        return lifeCycleCallbacks;
    }

    public Activity getCurrentDisplayActivity() {
        return lifeCycleCallbacks.currentDisplayActivity;
    }

    public boolean checkPermissionRecordAudio() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void killApp() {
        // A null keep class matches no activity's class, so every tracked activity is finished
        // before the process is killed.
        lifeCycleCallbacks.finishBackgroundActivity(null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---- message poller ----

    /**
     * Polls now and then every interval, on the main looper.
     */
    public void startPollMessages() {
        // Created on first start and reused, so later starts and interval changes act on the same
        // queue.
        if (pollHandler == null) {
            pollHandler = new Handler(Looper.getMainLooper());
        }
        // Removing first means repeated starts don't create a second poll chain.
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.post(pollRunnable);
    }

    public void setFastMessagePollInterval() {
        setMessagePollInterval(c_FastMessagePollInterval);
    }

    public void setSlowMessagePollInterval() {
        setMessagePollInterval(c_SlowMessagePollInterval);
    }

    private void setMessagePollInterval(long interval) {
        // The new interval also restarts the wait from now: a pending poll is dropped and reposted
        // after the new delay.
        messagePollInterval = interval;
        scheduleNextPoll();
    }

    private void scheduleNextPoll() {
        // Before the first startPollMessages there is no handler, so changing the interval only
        // stores the value.
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(pollRunnable, messagePollInterval);
        }
    }

    /**
     * One poll step: asks for the messages after the last received one, stores them (which
     * sends the broadcasts of what changed) and schedules the next step.
     */
    public void pollMessages() {
        // Not logged in, or no stored profile: the loop keeps ticking without a request and
        // resumes once both hold.
        if (!isLogined || CEStorage.inst().getProfile() == null) {
            scheduleNextPoll();
            return;
        }
        final MessageStorageV2 storage = MessageStorageV2.inst();
        // The stored last received id is sent so that only newer messages come back.
        ServerUtil_MessageV2.MyReceived(storage.getLastReceivedMessageId(), new IServerRequestHandler<List<RichMessage>>() {
            @Override
            public void success(List<RichMessage> data) {
                // Scheduling comes before storing, so the chain continues even if addMessages
                // throws. The handler posts to the main looper whatever thread this callback runs
                // on.
                scheduleNextPoll();
                // An empty reply stores nothing.
                if (!data.isEmpty()) {
                    storage.addMessages(data);
                }
            }

            @Override
            public void fail(Request request, Response response, Exception e) {
                // A failed request only waits one interval and tries again, with no backoff.
                scheduleNextPoll();
            }
        }, null);
    }

    /**
     * Keeps the live activities and the one last resumed.
     */
    public class DatingAppLifeCycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Added on create and removed on destroy, so it holds the activities not yet destroyed.
         */
        private final List<Activity> activities = new ArrayList<>();
        private Activity currentDisplayActivity;

        /**
         * Finishes every live activity except those of the class kept (all when it is null).
         */
        public void finishBackgroundActivity(Class<? extends Activity> keep) {
            // Iterates over a copy so the list can change while activities are being finished.
            for (Activity a : new ArrayList<>(activities)) {
                // Compares exact classes, so subclasses of the kept class are finished too.
                if (a.getClass() != keep) {
                    a.finish();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The last resumed activity stays current through pause and stop, until another
            // resumes or it is destroyed.
            currentDisplayActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            // Cleared only when the destroyed activity is the current one.
            if (currentDisplayActivity == activity) {
                currentDisplayActivity = null;
            }
        }
    }
}
