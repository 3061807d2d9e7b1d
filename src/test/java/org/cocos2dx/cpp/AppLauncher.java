package org.cocos2dx.cpp;

import static beldavia.android.analytics.BeldaViaThreadTest.waitForQueue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does on a launch, with Robolectric as its host:
 * mvn -B test -Dtest=AppLauncher -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        waitForQueue();
        for (String name : RuntimeEnvironment.getApplication().getFilesDir().list()) {
            System.out.println("files/" + name);
        }
    }
}
