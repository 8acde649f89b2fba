package de.velnerex.crm.module.view.command;

import android.app.Activity;
import android.content.Intent;

import de.velnerex.crm.core.command.AbstractCommand;

/**
 * Starts an activity from a command chain, e.g. the global settings after a popup.
 *
 * @param <T> type of the activity the new one is started from
 */
public class OpenActivityCommand<T extends Activity> extends AbstractCommand {

    private final T mActivity;
    private final Class<? extends Activity> mActivityClass;

    public OpenActivityCommand(T activity, Class<? extends Activity> activityClass) {
        mActivity = activity;
        mActivityClass = activityClass;
    }

    @Override
    protected boolean handleResultInUI() {
        // Without an activity nothing is started.
        if (mActivity != null) {
            mActivity.startActivity(new Intent(mActivity, mActivityClass));
        }
        return super.handleResultInUI();
    }
}
