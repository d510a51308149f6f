/*
 * Plays the app start-up once and prints the callback's calls instead of asserting them. The
 * androidx.startup provider runs first, then the engine initializes AppStateListener and registers
 * a printing callback. One activity is set up, which should print onForeground. It is then paused
 * and stopped. The looper is advanced a second so the delayed onBackground can print.
 */
package com.belrolin.apputility;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.startup.InitializationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the engine's part (Initialize, setCallback) and the host's (the app's start-up
 * provider, a game activity that starts and then stops).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateListenerExample {
    @Test
    public void run() {
        // Runs the app's start-up initializers as a manifest-declared InitializationProvider would
        // at launch, before the engine's Initialize call.
        Robolectric.setupContentProvider(InitializationProvider.class);
        AppStateListener.Initialize();
        AppStateListener.setCallback(new AppStateCallback() {
            @Override public void onForeground() { System.out.println("AppStateListenerExample: onForeground"); }
            @Override public void onBackground() { System.out.println("AppStateListenerExample: onBackground"); }
        });

        System.out.println("AppStateListenerExample: the game's activity starts");
        // setup() takes the activity through create, start and resume, which should produce
        // onForeground.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("AppStateListenerExample: the game's activity stops");
        game.pause().stop();
        // onBackground comes between 0.5 and 1 second after the last stop, as AppStateListenerTest
        // shows, so idling one second lets it print.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
