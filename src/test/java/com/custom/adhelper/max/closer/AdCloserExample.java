/*
 * Runs AdCloser through the path the engine and the ad SDK take, printing instead of asserting.
 * The closer is enabled with close times of 5 and 15 seconds and watches one interstitial and one
 * rewarded unit. For each ad, show calls onAdLoaded, starts a resumed activity standing in for the
 * ad screen, and calls onAdDisplayed. It then idles the main looper for the close time and prints
 * whether the activity is finishing and what the auto-closed listener got. Last it calls
 * onAdHidden.
 */
package com.custom.adhelper.max.closer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.custom.adhelper.max.MaxAdHelperUtils;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the engine's part (sets the closer up, watches one interstitial and one rewarded
 * ad) and the ad SDK's (shows each ad in an activity of its own and calls its callbacks). The log,
 * which the manager's callbacks go to, is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCloserExample
{
    @Test
    public void run() throws Exception
    {
        // Sent to stdout before anything logs, so the manager's and the closer's Log output shows
        // up in the run.
        ShadowLog.stream = System.out;
        LinkedBlockingQueue<String> autoClosed = new LinkedBlockingQueue<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        AdCloser closer = new AdCloser(new MaxAdHelperUtils(new MaxUnityAdManager()));
        closer.SetEnabled(true);
        // Milliseconds. show idles exactly these times, 5 s and 15 s, so each ad should close at
        // the end of its wait.
        closer.SetInterstitialAdCloseTime(5000);
        closer.SetRewardedAdCloseTime(15000);
        // The listener gets the auto-close event as JSON text with name, adUnitId and
        // custom_adType, as AdCloserTest checks.
        closer.SetAdAutoClosedListener(autoClosed::add);
        closer.StartWatchInterstitialAd("inter-unit", new MaxInterstitialAd("inter-unit", game));
        closer.StartWatchRewardedAd("rewarded-unit", new MaxRewardedAd("rewarded-unit", game));

        show(closer, new SdkAd("inter-unit", MaxAdFormat.INTERSTITIAL), Duration.ofSeconds(5), autoClosed);
        show(closer, new SdkAd("rewarded-unit", MaxAdFormat.REWARDED), Duration.ofSeconds(15), autoClosed);
    }

    private static void show(AdCloser closer, MaxAd ad, Duration watched, LinkedBlockingQueue<String> autoClosed) throws Exception
    {
        closer.onAdLoaded(ad);
        // The ad's activity must be resumed when onAdDisplayed comes. The countdown runs only
        // while it stays resumed.
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        closer.onAdDisplayed(ad);
        shadowOf(getMainLooper()).idleFor(watched);
        System.out.println("AdCloserExample: ad activity finishing: " + adActivity.isFinishing());
        // Waits up to 5 seconds and prints null if no auto-close event arrived.
        System.out.println("AdCloserExample: listener got " + autoClosed.poll(5, TimeUnit.SECONDS));
        closer.onAdHidden(ad);
    }
}
