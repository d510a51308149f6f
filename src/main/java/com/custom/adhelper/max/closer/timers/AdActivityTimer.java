/*
 * Counts how long an ad activity has been visible, pausing and resuming with it, and calls
 * OnTimerElapsed once the accumulated time reaches timeToCloseMillis. _elapsedTime accumulates
 * across each resume/pause pair using SystemClock.elapsedRealtime. One reusable Runnable is posted
 * on the main looper for whatever time remains. Subclasses supply the ad and listener types and
 * forward the elapsed event, and Destroy cancels pending work and drops references.
 */
package com.custom.adhelper.max.closer.timers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.custom.adhelper.max.Logger;

public abstract class AdActivityTimer<TAd, TListener>
{
    protected TListener Listener;
    protected TAd Ad;
    protected MaxUnityAdManager AdManager;

    private long _timeToCloseMillis;
    /**
     * Starts paused, so no time counts until the first ResumeTimer.
     */
    private boolean _isPaused = true;
    private boolean _isTimerElapsed = false;
    private long _elapsedTime = 0;
    private long _resumeTimestamp;

    private Activity _activity;
    private MaxAd _adDisplayInfo;

    private Handler _handler;
    private Runnable _timerTask;

    public AdActivityTimer(TListener listener, TAd ad, long timeToCloseMillis, MaxUnityAdManager adManager)
    {
        // The main looper makes the timer task and OnTimerElapsed run on the UI thread.
        _handler = new Handler(Looper.getMainLooper());

        Ad = ad;
        AdManager = adManager;
        _timeToCloseMillis = timeToCloseMillis;
        SetListener(listener);
    }

    public void SetListener(TListener listener)
    {
        Listener = listener;
    }

    public TAd GetAd()
    {
        return Ad;
    }

    public boolean GetIsTimerElapsed()
    {
        return _isTimerElapsed;
    }

    public long GetRemainingTimeMillis()
    {
        long remainingTimeMillis = _timeToCloseMillis - _elapsedTime;
        // Clamped so overshoot never goes negative: a limit of 5000 with 5030 elapsed returns 0.
        return Math.max(remainingTimeMillis, 0);
    }

    public float GetRemainingTimeSeconds()
    {
        return GetRemainingTimeMillis() / 1000f;
    }

    public void SetActivity(Activity activity)
    {
        _activity = activity;
    }

    public Activity GetActivity()
    {
        return _activity;
    }

    public MaxAd GetAdDisplayInfo()
    {
        return _adDisplayInfo;
    }

    public void SetAdDisplayInfo(MaxAd adDisplayInfo)
    {
        _adDisplayInfo = adDisplayInfo;
    }

    protected abstract void OnTimerElapsed();

    public void ResumeTimer()
    {
        // Needs a paused, unexpired timer and an activity. The log line also reads _adDisplayInfo,
        // so SetAdDisplayInfo must be called before this.
        if (!_isPaused || _isTimerElapsed || _activity == null)
        {
            return;
        }

        _isPaused = false;
        _resumeTimestamp = SystemClock.elapsedRealtime();
        // With a limit of 10000 and 4000 already elapsed, the task is posted for 6000 ms.
        long timeToElapseMillis = GetRemainingTimeMillis();
        Logger.Info("AdCloser", "Timer resumed. Remaining time: %.2f, Network: %s, Activity: %s", GetRemainingTimeSeconds(), _adDisplayInfo.getNetworkName(), _activity.getLocalClassName());
        _handler.postDelayed(GetTimerTask(), timeToElapseMillis);
    }

    public void PauseTimer()
    {
        if (_isPaused)
        {
            return;
        }

        _isPaused = true;
        // Adds only the span since the last resume: visible stretches of 3000 and 2500 ms leave
        // 4500 of 10000 ms remaining.
        _elapsedTime += (SystemClock.elapsedRealtime() - _resumeTimestamp);

        // No timer task has been scheduled yet.
        if (_timerTask == null)
        {
            return;
        }

        Logger.Info("AdCloser", "Timer paused. Remaining time: %.2f, Network: %s, Activity: %s", GetRemainingTimeSeconds(), _adDisplayInfo.getNetworkName(), _activity.getLocalClassName());
        // Cancels the pending countdown, and ResumeTimer reposts it with the updated remaining
        // time.
        _handler.removeCallbacks(_timerTask);
    }

    private Runnable GetTimerTask()
    {
        // Created once and reused, so removeCallbacks in PauseTimer matches every posted instance.
        if (_timerTask == null)
        {
            _timerTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // Pausing stops the clock first. Elapsed time is then set to exactly the
                    // limit, so the remaining time reads 0 and _isTimerElapsed blocks later
                    // resumes.
                    PauseTimer();

                    _elapsedTime = _timeToCloseMillis;
                    Logger.Info("AdCloser", "Timer elapsed. Network: %s, Activity: %s", _adDisplayInfo.getNetworkName(), _activity.getLocalClassName());
                    _isTimerElapsed = true;
                    OnTimerElapsed();
                }
            };
        }

        return _timerTask;
    }

    public void Destroy()
    {
        PauseTimer();
        // Afterwards _activity is null, so ResumeTimer returns early, and PauseTimer returns
        // because the timer is already paused.
        _handler.removeCallbacksAndMessages(null);

        _handler = null;
        Ad = null;
        AdManager = null;
        Listener = null;
        _activity = null;
        _timerTask = null;
        _adDisplayInfo = null;
    }
}
