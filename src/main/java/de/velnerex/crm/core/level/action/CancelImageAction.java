/*
 * Cancel button for image capture that resets the autograph it was given. It works offline and
 * shows a close icon with the cancel title.
 */
package de.velnerex.crm.core.level.action;

import com.solvilix.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;

public class CancelImageAction implements IButtonAction {

    private T1Autograph mAutograph;

    public CancelImageAction(T1Autograph autograph) {
        this.mAutograph = autograph;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {

        // There is no null check here, unlike in ApplyImageAction, so the autograph must be
        // non-null.
        mAutograph.reset();

    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_close;
    }

    @Override
    public int getStringRes() {
        return R.string.cancel;
    }
}
