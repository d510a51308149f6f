package com.custom.adhelper.max;

/**
 * A marker type for the results that the ad helper hands on.
 */
public interface IAdResultData
{

}
