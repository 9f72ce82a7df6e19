/*
 * Feeds an exception to the default uncaught-exception handler and checks the app's response: the
 * throwable logged under SMMS, the restart tip toasted, SplashActivity started in a new task and
 * the process marked killed.
 */
package com.sytelix.smms.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.sytelix.smms.R;
import com.sytelix.smms.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMMSCrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndAppRestartsAtSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Throwable crash = new IllegalStateException();
        // The handler is called directly rather than the exception being thrown, so the test
        // thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Idling runs anything the handler posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("SMMS").stream().anyMatch(log -> log.throwable == crash));
        assertEquals(app.getString(R.string.restart_tip), ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart comes from the application context, which needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records the kill; the JVM goes on
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
