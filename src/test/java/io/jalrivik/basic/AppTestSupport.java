package io.jalrivik.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.stub.server.ApiStubServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server around each test and drives the app from its launcher.
 */
public abstract class AppTestSupport {

    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start(ApiStubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the main looper until the condition holds; background tasks post their results there.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Condition not met in time");
    }

    /**
     * Launches StarterActivity and waits until it starts the next screen; answers that intent.
     */
    public static Intent startApp() throws Exception {
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity();
    }

    /**
     * Runs the start and opens the main screen it leads to.
     */
    public static MainActivity startMainActivity() throws Exception {
        Intent next = startApp();
        assertNotNull(next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    public static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
