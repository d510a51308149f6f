// Stand-in for the ad SDK (an ad service, not rebuilt): only the members this project calls.
package com.applovin.mediation;

public class MaxAdFormat
{
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED     = new MaxAdFormat("REWARDED");

    private final String _label;

    private MaxAdFormat(String label)
    {
        _label = label;
    }

    public String getLabel()
    {
        return _label;
    }
}
