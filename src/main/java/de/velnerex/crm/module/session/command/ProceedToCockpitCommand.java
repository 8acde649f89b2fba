/*
 * Opens the cockpit activity from the login screen when this command's result reaches the UI. It
 * only does so when the retained fragment's target is a LoginFragment hosted by a LoginActivity.
 * The login activity's intent contents and the current reachability are passed on to the new
 * activity.
 */
package de.velnerex.crm.module.session.command;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;

/**
 * A helper command for proceeding from the login screen to the cockpit view.
 */
public class ProceedToCockpitCommand extends AbstractCommand {

    public ProceedToCockpitCommand() {
        super();
    }

    @Override
    protected boolean handleResultInUI() {
        // Resolves the hosting activity null-safely, so ctx is null when either the retained
        // fragment or its target is missing.
        FragmentActivity ctx = mRetainedFragment != null && mRetainedFragment.getTargetFragment() != null
                ? mRetainedFragment.getTargetFragment().getActivity() : null;
        if (mRetainedFragment != null
                && mRetainedFragment.getTargetFragment() instanceof LoginFragment
                && ctx instanceof LoginActivity) {

            Intent intent = new Intent(ctx, CursorMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing cockpit instance and drops the
            // activities above it instead of stacking a second one.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK
            );
            // Extras, action and data from the intent that started the login activity are copied,
            // so the cockpit receives the same launch information.
            intent.putExtras(ctx.getIntent());
            intent.setAction(ctx.getIntent().getAction());
            intent.setData(ctx.getIntent().getData());
            // The flag is the inverse of reachability: an unreachable server (mReachable false)
            // starts the cockpit with offline mode true.
            intent.putExtra("isOfflineModeEnabled", !mReachable);

            ctx.startActivity(intent);
        }

        // Delegates to the superclass whether or not navigation happened, so the return value
        // always comes from there.
        return super.handleResultInUI();
    }
}
