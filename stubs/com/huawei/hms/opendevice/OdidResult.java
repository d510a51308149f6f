// Stand-in for the device id service (Open Device), which Maven Central does not serve.
package com.huawei.hms.opendevice;

public class OdidResult
{
    private final String _id;

    OdidResult(String id)
    {
        _id = id;
    }

    public String getId()
    {
        return _id;
    }
}
