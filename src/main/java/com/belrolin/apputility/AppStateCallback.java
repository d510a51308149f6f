/*
 * Callback interface with no state of its own. In AppStateListenerTest, onBackground arrives
 * between half a second and one second after the last activity stops.
 */
package com.belrolin.apputility;

/**
 * Told by AppStateListener when the app comes to the foreground and when it leaves it.
 */
public interface AppStateCallback {
    void onForeground();

    void onBackground();
}
