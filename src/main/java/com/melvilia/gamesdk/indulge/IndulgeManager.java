/*
 * Sends a play heartbeat on a background Timer while a logged-in user is not a certified adult,
 * and turns an unsuccessful reply into an IndulgeDialog. The hasShown flag lets only one notice be
 * up at a time: it is set when a dialog is shown and cleared through setHasShown by the dialog's
 * button. Code 50010 is further limited by a stored preference, so it shows only while that flag
 * is unset. stopPolling cancels the timer, and the next startPolling creates a new one.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.content.DialogInterface;

import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.account.UserSession;

import java.util.Timer;
import java.util.TimerTask;

public class IndulgeManager {
    private static IndulgeManager instance;
    /**
     * True while a notice is up; it is checked before another is shown and is cleared only from
     * outside this class.
     */
    private boolean hasShown;
    private Timer timer;

    private IndulgeManager() {
    }

    public static IndulgeManager getInstance() {
        if (instance == null) {
            instance = new IndulgeManager();
        }
        return instance;
    }

    public void startPolling(final Activity activity) {
        try {
            // An existing timer is reused, so each call without stopPolling schedules one more
            // task on it.
            if (timer == null) {
                timer = new Timer();
            }
            // Sends the play heartbeat after five seconds, then every five minutes.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; a missing or finishing activity skips this tick
                    // but leaves the timer running.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (!UserSession.getInstance().isLoggedIn()) {
                        return;
                    }
                    // Certified adults need no polling, so the timer is cancelled from inside its
                    // own task.
                    if (UserSession.getInstance().isCertifiedAdult()) {
                        stopPolling();
                        return;
                    }

                    new PlayHeartApi().sendHeartbeat(new RequestCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        // A failed request shows nothing; the next tick, five minutes later, tries
                        // again.
                        @Override
                        public void onError(Throwable throwable, boolean b) {
                        }

                        public void handleResponse(String response) {
                            try {
                                String errorCode = JsonUtils.getErrorCode(response);
                                String errorMsg = JsonUtils.getErrorMessage(response);
                                // A notice is shown only for an unsuccessful reply, and not while
                                // another one is up.
                                if (!JsonUtils.isSuccess(response) && !hasShown) {
                                    boolean has_show_at_one = PrefsUtils.getBoolean(activity, "has_show_at_one", false);
                                    // Code 50010 is shown only once.
                                    if ("50010".equals(errorCode)) {
                                        // Returning here leaves hasShown false, so a later reply
                                        // with another code can still show its notice.
                                        if (has_show_at_one) return;
                                        PrefsUtils.putBoolean(activity, "has_show_at_one", true);
                                    }
                                    hasShown = true;
                                    // Prefers the activity GameConfig reports as current, falling
                                    // back to the activity polling was started with.
                                    IndulgeDialog.show(GameConfig.getInstance().getCurrentActivity() != null ? GameConfig.getInstance().getCurrentActivity() : activity, errorCode, errorMsg)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 5000, 5 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHasShown(boolean hasShown) {
        this.hasShown = hasShown;
    }

    public void stopPolling() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
