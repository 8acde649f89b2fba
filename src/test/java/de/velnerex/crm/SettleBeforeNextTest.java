package de.velnerex.crm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * A job test ends as soon as what it checks holds, while the app's command chains may still run and post their
 * results to the main looper. Robolectric's set-up of the next test idles that looper before it creates the next
 * application, and ran them with none (a NullPointerException charged to the next test). Robolectric calls this
 * first, while the ended test's application is still there: its app settles as a user would wait for it.
 */
public class SettleBeforeNextTest implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Before the first test no application exists yet and there is nothing to settle; later
        // the ended test's app is still present here.
        if (RuntimeEnvironment.application != null) {
            AppTestSupport.settle();
        }
    }
}
