// Stand-in for the ad SDK (an ad service, not rebuilt): only the members this project calls.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener
{
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
