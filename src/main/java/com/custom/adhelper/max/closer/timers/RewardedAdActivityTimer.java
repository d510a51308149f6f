/*
 * Rewarded-ad version of the ad activity timer. It also stores whether the ad has granted its
 * reward, which outside code sets and reads. It forwards the elapsed event to its listener, and on
 * Destroy it returns the ad's listener to the ad manager.
 */
package com.custom.adhelper.max.closer.timers;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.unity.MaxUnityAdManager;

public class RewardedAdActivityTimer extends AdActivityTimer<MaxRewardedAd, IRewardedAdTimerListener>
{
    /**
     * Defaults to false and changes only through SetIsAdRewarded.
     */
    private boolean _isAdRewarded;

    public RewardedAdActivityTimer(IRewardedAdTimerListener listener, MaxRewardedAd ad, long timeToCloseMillis, MaxUnityAdManager adManager)
    {
        super(listener, ad, timeToCloseMillis, adManager);
    }

    public boolean GetIsAdRewarded()
    {
        return _isAdRewarded;
    }

    public void SetIsAdRewarded(boolean isAdRewarded)
    {
        _isAdRewarded = isAdRewarded;
    }

    @Override
    protected void OnTimerElapsed()
    {
        if (Listener != null)
        {
            Listener.OnRewardedAdTimeElapsed(this);
        }
    }

    @Override
    public void Destroy()
    {
        if (AdManager != null && Ad != null)
        {
            // Must run before super.Destroy, which sets AdManager and Ad to null.
            Ad.setListener(AdManager);
        }

        super.Destroy();
    }
}
