// Stand-in for the device id service (Open Device), which Maven Central does not serve.
// The ODID is an id kept for the app: a random UUID stored once in its SharedPreferences.
package com.huawei.hms.opendevice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenDeviceClient
{
    private final Context _context;

    OpenDeviceClient(Context context)
    {
        _context = context;
    }

    public Task<OdidResult> getOdid()
    {
        try
        {
            SharedPreferences preferences = _context.getSharedPreferences("opendevice", Context.MODE_PRIVATE);
            String id = preferences.getString("odid", null);
            if (id == null)
            {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("odid", id).apply();
            }
            return new Task<>(new OdidResult(id), null);
        }
        catch (Exception e)
        {
            return new Task<>(null, e);
        }
    }
}
