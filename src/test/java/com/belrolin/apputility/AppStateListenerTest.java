/*
 * Checks AppStateListener's foreground and background reports under Robolectric. Each test resets
 * the androidx.startup AppInitializer singleton and reruns the InitializationProvider, so
 * initialization happens again for the fresh application. Recording callbacks append "name:kind"
 * strings to events, and the assertions compare that list in order. Background is reported only
 * after a delay of more than 0.5 and at most 1 second once the last activity stops. Switching
 * between activities reports nothing.
 */
package com.belrolin.apputility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStateListenerTest {
    /**
     * Callback calls in the order they arrived, as "name:foreground" or "name:background".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // AppInitializer is a static singleton of the previous test's application.
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the singleton cleared, the provider runs the initializers again for this test's
        // application.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    private AppStateCallback recorder(final String name) {
        return new AppStateCallback() {
            @Override public void onForeground() { events.add(name + ":foreground"); }
            @Override public void onBackground() { events.add(name + ":background"); }
        };
    }

    /**
     * One full visit: an activity is set up, paused and stopped, and then the looper is idled long
     * enough for the delayed background report.
     */
    private void showAndLeaveActivity() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reportsForegroundWhenAnActivityStartsAndBackgroundWhenTheLastStops() {
        AppStateListener.Initialize();
        AppStateListener.setCallback(recorder("cb"));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("cb:foreground"), events);

        // Switching activities keeps the app in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first activity stops while the second is still resumed, so no background is expected
        // even after a full second.
        first.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("cb:foreground"), events);

        second.pause().stop();
        // Half a second after the last stop nothing has been reported yet; the background report
        // lands within the next half second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("cb:foreground"), events);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("cb:foreground", "cb:background"), events);
    }

    @Test
    public void repeatedInitializeObservesOnceAndTheLastCallbackHears() {
        // A second Initialize must not register a second observer, or every event would be
        // recorded twice.
        AppStateListener.Initialize();
        AppStateListener.Initialize();
        AppStateListener.setCallback(recorder("first"));
        // setCallback replaces the earlier callback rather than adding to it, so "first" hears
        // nothing.
        AppStateListener.setCallback(recorder("second"));

        showAndLeaveActivity();

        assertEquals(List.of("second:foreground", "second:background"), events);
    }
}
