/*
 * Receives the interstitial timer once its visible time has run out.
 */
package com.custom.adhelper.max.closer.timers;

public interface IInterstitialTimerListener
{
    public void OnInterstitialTimeElapsed(InterstitialAdActivityTimer adActivityTimer);
}
