package com.evsafen.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;

/**
 * Fetches data again and again: the first startTimer at once, later ones after a countdown shown
 * in the footer. Every answer of a fetch reaches the response of the startTimer that made it,
 * unless the timer is stopped when the answer comes. After a failure the footer counts down to
 * the next fetch by itself. A click on the footer fetches at once.
 */
public abstract class JieUIUpdateTimerStatusFooter extends JieUIStatusFooter {
    private static final int UPDATE_SECONDS = 20;

    public boolean isOnResume = false;

    private long lastUpdateTime = 0;
    private boolean isStopped = false;
    private JieResponse lastResponse = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdown = null;

    public JieUIUpdateTimerStatusFooter(Activity activity) {
        super(activity);
        iconImageView.setImageResource(R.drawable.ic_update);
        titleTextView.setText("自動更新");
        statusFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastResponse != null) {
                    resetLastUpdateTime();
                    startTimer(lastResponse);
                }
            }
        });
    }

    /**
     * Replaces a running countdown.
     */
    public void startTimer(final JieResponse response) {
        cancel();
        isStopped = false;
        lastResponse = response;
        countdown = new Runnable() {
            @Override
            public void run() {
                long seconds = UPDATE_SECONDS - (SystemClock.uptimeMillis() - lastUpdateTime) / 1000;
                if (lastUpdateTime == 0 || seconds <= 0) {
                    countdown = null;
                    fetch(response);
                } else {
                    valueTextView.setText(seconds + " 秒後更新");
                    handler.postDelayed(this, 1000);
                }
            }
        };
        countdown.run();
    }

    private void fetch(final JieResponse response) {
        loading();
        getData(new JieResponse() {
            @Override
            public void onSuccess(Object sender, JiePassObject passObject) {
                if (!isStopped) {
                    lastUpdateTime = SystemClock.uptimeMillis();
                    response.onSuccess(sender);
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                if (!isStopped) {
                    lastUpdateTime = SystemClock.uptimeMillis();
                    valueTextView.setText(errorMessage);
                    response.onFailure(errorMessage);
                    startTimer(response);
                }
            }
        });
    }

    /**
     * Runs before each fetch.
     */
    public void loading() {
        valueTextView.setText("更新中");
    }

    protected abstract void getData(JieResponse response);

    /**
     * The next startTimer fetches at once.
     */
    public void resetLastUpdateTime() {
        lastUpdateTime = 0;
    }

    public void stop() {
        cancel();
        isStopped = true;
        isOnResume = true;
    }

    private void cancel() {
        if (countdown != null) {
            handler.removeCallbacks(countdown);
            countdown = null;
        }
    }
}
