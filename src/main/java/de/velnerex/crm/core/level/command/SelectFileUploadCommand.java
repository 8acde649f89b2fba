/*
 * Opens a file chooser dialog for a level fragment in the UI step. The dialog is shown on that
 * fragment's fragment manager under the fragment's own tag.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.fileUpload.FileChooserDialog;

public class SelectFileUploadCommand extends AbstractCommand {

    AbstractLevelFragment mFragment;

    public SelectFileUploadCommand(AbstractLevelFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected boolean handleResultInUI() {
        new FileChooserDialog().show(mFragment.getFragmentManager(), mFragment.getTag());
        return true;
    }
}
