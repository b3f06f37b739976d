package com.valsatia.manage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Runs the main looper until work on other threads has come to a result. */
final class LogWait {
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The first log line of the tag that holds the text, once there is one. */
    static String waitForLog(String tag, String text) throws InterruptedException {
        waitUntil(() -> logged(tag, text));
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).findFirst().get().msg;
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
