/*
 * A full-screen splash that shows a portrait or landscape image and then moves on to a
 * subclass-chosen activity, going through a PIN check first when a pin is stored. Two paths can
 * end it. The wait thread checks once a second and leaves once the minimum display time has passed
 * and no terms dialog is showing. A broadcast alarm set 15 seconds after onCreate is heard only
 * while the activity is resumed and only when it carries this instance's token. If a subclass
 * supplies both an update URL and an UpdateChecker, the thread is not started in onCreate and the
 * checker receives this activity instead. onStop interrupts and drops the thread, and onRestart
 * replaces it if it was still running.
 */
package com.telradex.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telradex.android.app.auth.PinCheckActivity;
import com.telradex.android.platform.BuyIntentFactory;
import com.telradex.android.widget.AppResources;
import com.telradex.android.widget.UpdateChecker;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.UUID;

public abstract class SplashScreenActivity extends Activity {
    private static final FxLog logger = LogFactory.getLogger(SplashScreenActivity.class);
    /**
     * Replaced with a fresh thread in onRestart and set to null in onStop, so callers must check
     * it for null.
     */
    public Thread waitThread;
    protected ImageView splashImage;
    protected UpdateChecker updateChecker;
    protected Handler handler;
    /**
     * Both times are written only by the wait thread and compared in isMinimumTimeElapsed.
     */
    private long startTimeMillis;
    private long currentTimeMillis;
    private int minimumDisplayMillis;
    private AlertDialog updateDialog;
    /**
     * While true, neither the wait thread nor the alarm receiver leaves the splash.
     */
    public boolean termsDialogShowing = false;
    private Runnable waitRunnable;
    /**
     * Records at onStop whether the thread was still running, so onRestart knows whether to
     * replace it.
     */
    private boolean waitStopped = false;
    // Alarm that ends the splash screen.
    AlarmManager alarmManager;
    PendingIntent endIntent;
    /**
     * A random token per instance; the receiver ignores any broadcast whose "endToken" extra
     * differs.
     */
    private final String endToken = UUID.randomUUID().toString();
    /**
     * The alarm is ignored while the terms or update dialog is up, or while a pin is stored. In
     * those cases it returns without re-arming, so the wait thread and the dialogs decide when to
     * move on.
     */
    BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("EndIntroReceiver", "Received broadcast intent: " + intent.getAction());
            if(!endToken.equals(intent.getStringExtra("endToken"))) {
                return;
            }
            if(termsDialogShowing || (updateDialog != null && updateDialog.isShowing())
                    || PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pin", null) != null) {
                return;
            }
            // Cancels any alarm still pending for the same intent before leaving.
            alarmManager.cancel(endIntent);
            launchNextActivity();
        }
    };

    /**
     * The isFinishing guard stops a second path, arriving after the first has already finished the
     * activity, from starting the next activity again.
     */
    private void launchNextActivity() {
        if(!isFinishing()) {
            startActivity(createNextIntent());
            finish();
        }
    }

    /**
     * Passing true arms a one-shot alarm 15000 ms ahead on the elapsed-realtime clock: at elapsed
     * time 120000 it fires at 135000. Passing false cancels both the alarm and the PendingIntent.
     * setPackage keeps the broadcast inside this app.
     */
    public void scheduleSplashEnd(Context context, Boolean scheduleAlarmMode) {
        Intent intent = new Intent();
        intent.setAction("endSplasScreen");
        intent.setPackage(context.getPackageName());
        intent.putExtra("endToken", endToken);
        // With request code 0 and FLAG_UPDATE_CURRENT, matching intents share one PendingIntent
        // whose extras are replaced by the latest token.
        endIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(scheduleAlarmMode == true) {
            int endInMillis = 15000;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + endInMillis, endIntent);
        } else {
            alarmManager.cancel(endIntent);
            endIntent.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleSplashEnd(this, true);
        try {
            // Window features must be requested before setContentView, which is why this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            logger.debug("before set bg");
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            window.setWindowAnimations(android.R.anim.fade_in);
            logger.debug("after set bg");

            splashImage = new ImageView(this);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            splashImage.setLayoutParams(layoutParam);
            splashImage.setBackgroundResource(AppResources.DrawableResources.splash_gradient);
            logger.debug("after set bg2");
            int imageResource = getPortraitImageResource();
            // Orientation is checked only when a subclass returns a positive landscape id; the
            // default -1 keeps the portrait image.
            if(getLandscapeImageResource() > 0) {
                Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int rotation = display.getRotation();
                int w = display.getWidth();
                int h = display.getHeight();
                // Orientation comes from comparing width and height, and rotation is only logged.
                // A 1080x1920 display counts as portrait; 1920x1080 switches to the landscape
                // image.
                boolean portrait = w < h;
                logger.debug("portrait=" + portrait + " w=" + w + " h=" + h + " rot=" + rotation);
                if(!portrait) {
                    imageResource = getLandscapeImageResource();
                }
            }
            splashImage.setImageResource(imageResource);
            setContentView(splashImage);
        } catch(RuntimeException re) {
            logger.error("runtime exception in splash", re);
            throw re;
        } catch(Throwable t) {
            logger.error("exception in splash", t);
        }

        waitRunnable = new Runnable() {
            public void run() {
                // The start time is taken when the thread begins running, not in onCreate, so time
                // spent held by the update dialog does not count. A replacement thread after
                // onRestart starts the count again.
                startTimeMillis = System.currentTimeMillis();
                minimumDisplayMillis = getMinimumDisplayMillis();
                logger.info("in waitthread");
                if(waitThread != null) {
                    while(!Thread.currentThread().isInterrupted()) {
                        try {
                            // sleep is static and pauses the calling thread. With a 2500 ms
                            // minimum, the checks fall near 1000, 2000 and 3000 ms, and the thread
                            // leaves at the third.
                            waitThread.sleep(1000);
                            currentTimeMillis = System.currentTimeMillis();
                            if(!termsDialogShowing && isMinimumTimeElapsed()) {
                                logger.info("time is lapsed " + currentTimeMillis);
                                if(Thread.currentThread().isInterrupted())
                                    return;

                                // With no stored pin, the next activity starts at once. Otherwise
                                // PinCheckActivity opens in check-only mode under request code
                                // 1007, and onActivityResult decides what follows.
                                if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pin", null) == null) {
                                    System.out.println("ckeckingPin is null");
                                    startActivity(createNextIntent());
                                    finish();
                                    return;
                                } else {
                                    Intent intent = new Intent(SplashScreenActivity.this, PinCheckActivity.class);
                                    intent.putExtra("pinCheckOnlyMode", true);
                                    intent.putExtra("exitOnBack", true);
                                    startActivityForResult(intent, 1007);
                                    return;
                                }
                            }
                        } catch(InterruptedException e) {
                            logger.debug("tick splash()");
                            return;
                        }
                    }
                }
            }
        };
        waitThread = new Thread(waitRunnable);
        logger.debug("create waitThread:" + waitThread);

        String updateUrl = getUpdateUrl();
        UpdateChecker updateChecker = createUpdateChecker();
        // If either the URL or the checker is missing, there is no update step and the countdown
        // starts now.
        if(updateUrl == null || updateChecker == null) {
            waitThread.start();
        } else {
            handler = new Handler();
            this.updateChecker = updateChecker;
            this.updateChecker.setSplashActivity(this);
        }
    }

    /**
     * Acceptance is stored in this activity's private preferences under "is_terms_confirmed". When
     * it is already set, the given thread is started. Otherwise a non-cancelable terms dialog is
     * shown. OK records acceptance and clears termsDialogShowing but starts no thread, and Cancel
     * records false and finishes.
     */
    protected void checkTermsAndStart(Context context, final Thread thread) {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs.getBoolean("is_terms_confirmed", false)) {
            if(thread != null)
                thread.start();
        } else {
            termsDialogShowing = true;
            String message = getString(AppResources.StringRes.conditions_text_long);
            WebView wv = new WebView(getBaseContext());
            wv.loadData(message, "text/html; charset=UTF-8", null);
            wv.getSettings().setDefaultTextEncodingName("UTF-8");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(wv).setTitle(AppResources.StringRes.accept_conditions).setCancelable(false).setNegativeButton(AppResources.StringRes.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_terms_confirmed", false);
                    editor.commit();
                    finish();
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).setPositiveButton(AppResources.StringRes.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("is_terms_confirmed", true);
                    editor.commit();
                    termsDialogShowing = false;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(alert.getWindow().getAttributes());
            // The dialog is sized to 80% of the screen height: on a 1920-pixel-high display that
            // is 1536 pixels.
            layoutParams.height = (int)(displayMetrics.heightPixels * .8f);
            alert.getWindow().setAttributes(layoutParams);
        }
    }

    @SuppressWarnings("deprecation")
    public void showUpdateDialog(boolean startAtLaunch, String title, String message, String buttonText, String continueButtonText) {
        final String updateUrl = getUpdateUrl();
        if(updateUrl == null || updateUrl.length() == 0) {
            return;
        }

        if(title == null) {
            title = getString(AppResources.StringRes.title_app_update);
        }
        if(message == null) {
            message = getString(AppResources.StringRes.update_available_dialog);
        }
        if(buttonText == null) {
            buttonText = getString(AppResources.StringRes.update);
        }
        if(continueButtonText == null) {
            continueButtonText = getString(AppResources.StringRes.cancel);
        }
        // A running countdown is stopped while the dialog is up; Continue starts an unstarted one.
        if(waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
        final DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openMarket(updateUrl);
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(waitThread != null) {
                    waitThread.start();
                }
            }
        };
        updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.setIcon(android.R.drawable.ic_dialog_alert);
        updateDialog.setTitle(title);
        updateDialog.setMessage(message);
        updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, updateListener);
        // Without startAtLaunch there is no Continue button, so the user can only update or back
        // out, and backing out finishes the splash.
        if(startAtLaunch) {
            updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, continueButtonText, cancelListener);
        }
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        updateDialog.show();
    }

    public void showUpdateResult(UpdateChecker.UpdateResult updateResult) {
        showUpdateDialog(updateResult.startAtLaunch, updateResult.title, updateResult.message, updateResult.buttonText, updateResult.continueButtonText);
    }

    @Override
    protected void onResume() {
        logger.debug("onResume: waitThread:" + waitThread);
        IntentFilter intentFilter = new IntentFilter("endSplasScreen");
        // The receiver is registered only while resumed, so an alarm that fires while the activity
        // is paused is not heard.
        registerReceiver(endReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        logger.debug("onPause: waitThread:" + waitThread);
        unregisterReceiver(endReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        logger.debug("onStop: waitThread:" + waitThread);
        super.onStop();
        if(waitThread != null) {
            waitStopped = waitThread.isAlive();
            // The interrupt ends the thread's sleep loop, and clearing the field makes onRestart
            // build a new thread, because a Thread cannot be started twice.
            waitThread.interrupt();
            waitThread = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(waitStopped) {
            waitStopped = false;
            waitThread = new Thread(waitRunnable);
            waitThread.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1007 with RESULT_OK leads on to the next activity; any other result, such
        // as backing out of the PIN check, finishes the splash.
        if(requestCode == 1007 && resultCode == RESULT_OK) {
            System.out.println("onActivityResult success");
            startActivity(createNextIntent());
            finish();
        } else {
            finish();
        }
    }

    protected int getLandscapeImageResource() {
        return -1;
    }

    protected Intent createNextIntent() {
        Intent intent = new Intent();
        intent.setClass(this, getNextActivityClass());
        return intent;
    }

    /**
     * For example, a start at 10000 ms, a current time of 12600 ms and a 2500 ms minimum gives
     * 2600 >= 2500, so the minimum has elapsed.
     */
    protected boolean isMinimumTimeElapsed() {
        return (currentTimeMillis - startTimeMillis >= minimumDisplayMillis);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Builds a store intent for this package and finishes the splash.
     */
    protected void openMarket(String updateUrl) {
        startActivity(BuyIntentFactory.buildMarketIntent(this, getPackageName()));
        finish();
    }

    protected abstract UpdateChecker createUpdateChecker();

    public abstract String getUpdateUrl();

    protected abstract int getPortraitImageResource();

    protected abstract Class<? extends Activity> getNextActivityClass();

    /**
     * Read once each time a wait thread starts running.
     */
    protected abstract int getMinimumDisplayMillis();
}
