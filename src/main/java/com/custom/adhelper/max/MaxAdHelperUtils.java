/*
 * Holds the engine plug-in's ad manager for the ad helper's classes and offers two helpers. One
 * runs work off the main thread. The other builds the fields every ad event JSON starts with. The
 * manager is set once at construction and returned unchanged by GetMaxUnityAdManager.
 */
package com.custom.adhelper.max;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.unity.MaxUnityAdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the ad helper around the engine plug-in's ad manager.
 */
public class MaxAdHelperUtils
{
    private final MaxUnityAdManager _adManager;

    public MaxAdHelperUtils(MaxUnityAdManager adManager)
    {
        _adManager = adManager;
    }

    public MaxUnityAdManager GetMaxUnityAdManager()
    {
        return _adManager;
    }

    /**
     * On the main thread the task goes to a new Thread, so it never blocks the main looper. No
     * handle is returned, so the caller cannot wait for it.
     */
    public void ExecuteNotInMainThread(Runnable task)
    {
        // Off the main thread the task runs at once, on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            new Thread(task).start();
        else
            task.run();
    }

    /**
     * The result holds four fields: the event name, plus the ad's unit id, its format label and
     * its network name.
     */
    public JSONObject GetDefaultAdEventParameters(MaxUnityAdManager adManager, String eventName, MaxAd ad) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("name", eventName);
        json.put("adUnitId", ad.getAdUnitId());
        json.put("adFormat", ad.getFormat().getLabel());
        json.put("networkName", ad.getNetworkName());
        return json;
    }
}
