package de.velnerex.crm.module.view.command;

import android.view.View;
import android.view.animation.Animation;

import de.velnerex.crm.core.command.AbstractCommand;

/**
 * Makes a hidden view visible again on the UI thread once the commands before it in the chain
 * have run, optionally with an animation.
 */
public class ShowHiddenViewCommand extends AbstractCommand {

    private final View mView;
    private final Animation mAnimation;

    /**
     * @param view      the view to show
     * @param animation animation to show it with, or null to show it at once
     */
    public ShowHiddenViewCommand(View view, Animation animation) {
        mView = view;
        mAnimation = animation;
    }

    @Override
    protected boolean handleResultInUI() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
            if (mAnimation != null) {
                mView.startAnimation(mAnimation);
            }
        }
        return super.handleResultInUI();
    }
}
