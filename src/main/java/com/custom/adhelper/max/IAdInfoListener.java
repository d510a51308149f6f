/*
 * Single-method callback that receives ad events as JSON text.
 */
package com.custom.adhelper.max;

public interface IAdInfoListener
{
    /**
     * Receives an ad event as a JSON object's text.
     */
    public void OnAdInfoJson(String json);
}
