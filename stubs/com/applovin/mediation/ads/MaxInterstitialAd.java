// Stand-in for the ad SDK (an ad service, not rebuilt): only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd
{
    private final Activity _activity;

    /**
     * Drops the ad unit id, which the SDK's class keeps for loading ads.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity)
    {
        _activity = activity;
    }

    public Activity getActivity()
    {
        return _activity;
    }

    public void setListener(MaxAdListener listener)
    {
        // The stand-in shows no ads, so it never calls the listener.
    }
}
