/*
 * Marker type for ad close results; adds nothing to IAdResultData.
 */
package com.custom.adhelper.max.closer;

import com.custom.adhelper.max.IAdResultData;

public interface IMaxAdCloseResultData extends IAdResultData
{

}
