// Stand-in for the device id service (Open Device), which Maven Central does not serve.
package com.huawei.hms.opendevice;

import android.content.Context;

public class OpenDevice
{
    public static OpenDeviceClient getOpenDeviceClient(Context context)
    {
        return new OpenDeviceClient(context);
    }
}
