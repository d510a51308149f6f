// Stand-in for the game engine plug-in's ad manager (part of the engine, not rebuilt): it would hand
// each ad callback on to the engine; here it only logs it.
package com.applovin.mediation.unity;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxUnityAdManager implements MaxRewardedAdListener
{
    private static final String TAG = "MaxUnityAdManager";

    @Override public void onAdLoaded(MaxAd ad)
    {
        Log.i(TAG, "onAdLoaded " + ad.getAdUnitId());
    }

    @Override public void onAdDisplayed(MaxAd ad)
    {
        Log.i(TAG, "onAdDisplayed " + ad.getAdUnitId());
    }

    @Override public void onAdHidden(MaxAd ad)
    {
        Log.i(TAG, "onAdHidden " + ad.getAdUnitId());
    }

    @Override public void onAdClicked(MaxAd ad)
    {
        Log.i(TAG, "onAdClicked " + ad.getAdUnitId());
    }

    @Override public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        Log.i(TAG, "onAdLoadFailed " + adUnitId + ": " + error.getMessage());
    }

    @Override public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        Log.i(TAG, "onAdDisplayFailed " + ad.getAdUnitId() + ": " + error.getMessage());
    }

    @Override public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        Log.i(TAG, "onUserRewarded " + ad.getAdUnitId() + ": " + reward.getAmount() + " " + reward.getLabel());
    }
}
