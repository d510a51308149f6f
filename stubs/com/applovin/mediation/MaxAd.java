// Stand-in for the ad SDK (an ad service, not rebuilt): only the members this project calls.
package com.applovin.mediation;

public interface MaxAd
{
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();
}
