package com.valsatia.manage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does: MainApplication from the manifest, then MainActivity. Kept out of
 * the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
