/*
 * Interstitial version of the ad activity timer: it forwards the elapsed event to its listener,
 * and on Destroy it hands the ad's listener back to the ad manager.
 */
package com.custom.adhelper.max.closer.timers;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.unity.MaxUnityAdManager;

public class InterstitialAdActivityTimer extends AdActivityTimer<MaxInterstitialAd, IInterstitialTimerListener>
{
    public InterstitialAdActivityTimer(IInterstitialTimerListener listener, MaxInterstitialAd ad, long timeToCloseMillis, MaxUnityAdManager adManager)
    {
        super(listener, ad, timeToCloseMillis, adManager);
    }

    @Override
    protected void OnTimerElapsed()
    {
        if (Listener != null)
        {
            Listener.OnInterstitialTimeElapsed(this);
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
