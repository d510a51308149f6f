/*
 * Reports whole-process foreground and background transitions to one callback. Initialize must run
 * first, because it creates the shared instance and registers it with ProcessLifecycleOwner;
 * setCallback before that dereferences a null instance. onStart maps to foreground and onStop to
 * background, and all other lifecycle events are ignored.
 */
package com.belrolin.apputility;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class AppStateListener implements DefaultLifecycleObserver {
    private static AppStateListener instance;
    private AppStateCallback appStateCallback;

    public static void Initialize() {
        // Repeated calls return early, so only one observer is ever registered.
        if (instance != null) {
            return;
        }
        instance = new AppStateListener();
        //ProcessLifecycleOwner.get() 获取了整个应用程序的生命周期。因此，无论用户切换了哪个Activity，都可以通过这个观察者来获取应用程序的生命周期事件。
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
    }

    public static void setCallback(AppStateCallback callback){
        // Replaces any earlier callback, and passing null silences events.
        AppStateListener.instance.appStateCallback = callback;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {
        //进入前台
        invokeAppForeground(true);
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {
        //退到后台
        invokeAppForeground(false);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }

    /**
     * Events that arrive before a callback is set are dropped, not queued.
     */
    private void invokeAppForeground(boolean isForeground){
        if (null == appStateCallback) {
            return;
        }
        if(isForeground) {
            appStateCallback.onForeground();
        }else {
            appStateCallback.onBackground();
        }
    }


}
