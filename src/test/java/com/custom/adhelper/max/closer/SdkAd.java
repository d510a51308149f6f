/*
 * Fixed ad object like those the ad SDK passes to listener callbacks: it returns the unit id and
 * format given at construction and a constant network name.
 */
package com.custom.adhelper.max.closer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

/**
 * An ad as the ad SDK hands it to its listener, for the example and the tests.
 */
class SdkAd implements MaxAd
{
    private final String _adUnitId;
    private final MaxAdFormat _format;

    SdkAd(String adUnitId, MaxAdFormat format)
    {
        _adUnitId = adUnitId;
        _format = format;
    }

    @Override public String getAdUnitId() { return _adUnitId; }

    @Override public MaxAdFormat getFormat() { return _format; }

    @Override public String getNetworkName() { return "ExampleNetwork"; }
}
