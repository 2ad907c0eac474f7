/*
 * Base screen for the app's activities. While an activity is resumed, a runnable on the
 * main-thread handler calls hideNavigationBar every 500 ms and reposts itself. onPause clears the
 * running flag, so the pending run still executes once and then stops. onResume and onPause also
 * raise and lower Singleton.activityCounter. Messages are shown as toasts through showMessage, and
 * private helpers can animate a message view by building, starting and cancelling a stored
 * AnimationSet.
 */
package com.selmerex.smartsquares;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.Toaster;
import com.selmerex.smartsquares.view.CustomTextView;

public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "BaseActivity";
    public static final String HINT_SEEN_KEY = "HINT_SEEN";

    /**
     * Result code that MainActivity answers by relaunching the board named in the BOARD_TYPE
     * extra.
     */
    public static int RESULT_CODE_RETRY = 1001;
    public static int RESULT_CODE_NEXT = 1002;

    // for post delayed navigation bar hiding
    private int hideNavigationBarDelay = 500;
    /**
     * Each scheduled run reads this to decide whether to post the next one; hideNavigationBarDelay
     * gives the gap in milliseconds.
     */
    private boolean hideNavigationBarHandlerRunning = false;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private CustomTextView messageTextView;
    private AnimationSet messageAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideNavigationBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.hideNavigationBar();
        this.startHideNavigationBarHandler();
        // Goes up on each resume and down on each pause of any activity extending this class.
        Singleton.activityCounter++;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopHideNavigationBarHandler();
        Singleton.activityCounter--;
    }

    private boolean isHintSeen() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(HINT_SEEN_KEY, false);
    }

    private void setHintSeen(boolean seen) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes the flag synchronously before returning.
        p.edit().putBoolean(HINT_SEEN_KEY, seen).commit();
    }

    /**
     * Posts one delayed run, and that run schedules the next, so the loop lasts only while the
     * flag stays true.
     */
    private void runHideNavigationBarHandler() {
        Runnable hideNavigationBar = new Runnable() {
            @Override
            public void run() {
                hideNavigationBar();

                if (hideNavigationBarHandlerRunning)
                    runHideNavigationBarHandler();
            }
        };

        handler.postDelayed(hideNavigationBar, hideNavigationBarDelay);
    }

    private void startHideNavigationBarHandler() {
        this.hideNavigationBarHandlerRunning = true;
        runHideNavigationBarHandler();
    }

    private void stopHideNavigationBarHandler() {
        this.hideNavigationBarHandlerRunning = false;
    }

    private void hideNavigationBar() {
    }

    /**
     * Only msg reaches the toast; color and newMessage are not used here.
     */
    public void showMessage(String msg, int color, boolean newMessage) {
        Toaster.makeText(this, msg);
    }

    /**
     * Clears and hides the message view, then starts the animation 100 ms later; the text appears
     * 100 ms after the animation starts. Any exception, such as a layout without message_view, is
     * caught and ignored.
     */
    private void startMessageAnimation(final String msg, int color, final boolean isNewMessage) {
        try {
            messageTextView = (CustomTextView) findViewById(R.id.message_view);
            messageTextView.setText("");
            messageTextView.setVisibility(View.INVISIBLE);
            messageTextView.setCustomTextColor(color);
            messageTextView.setTextSizeInit(false);

            final AnimationSet animationSet = getMessageAnimation(isNewMessage);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            messageTextView.setVisibility(View.VISIBLE);
                            messageTextView.setText(msg);
                        }
                    }, 100);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the out animation is included the message slides away, so the view is
                    // hidden; otherwise it stays visible after the wait.
                    if (isNewMessage) messageTextView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            handler.postDelayed(new Runnable() {
                public void run() {
                    messageTextView.startAnimation(animationSet);
                }
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a fresh set on each call: slide in, wait, and for a new message slide out. The set is
     * kept in messageAnimation so cancelMessageAnimation can stop the latest one. Passing true
     * makes the child animations share the set's interpolator.
     */
    private synchronized AnimationSet getMessageAnimation(boolean isNewMessage) {
        messageAnimation = new AnimationSet(true);
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.message_in_left);
        Animation animationCenter = AnimationUtils.loadAnimation(this, R.anim.message_center_wait);
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.message_out_left);
        messageAnimation.addAnimation(animationIn);
        messageAnimation.addAnimation(animationCenter);
        if (isNewMessage) messageAnimation.addAnimation(animationOut);
        return messageAnimation;
    }

    private synchronized void cancelMessageAnimation() {
        try {
            messageTextView = (CustomTextView) findViewById(R.id.message_view);
            if (messageAnimation != null) {
                messageAnimation.cancel();
            }
        } catch (Exception e) {

        }
    }


}
