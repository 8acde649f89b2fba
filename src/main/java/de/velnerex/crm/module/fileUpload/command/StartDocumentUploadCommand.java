/*
 * When its result is handled in the UI, asks the shared FileUploadCacheController to run its
 * upload for the given main fragment, then returns the default result handling's value.
 */
package de.velnerex.crm.module.fileUpload.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.localCache.FileUploadCacheController;

public class StartDocumentUploadCommand extends AbstractCommand {

    private CursorMainFragment mMainFragment;

    public StartDocumentUploadCommand(CursorMainFragment mainFragment) {
        mMainFragment = mainFragment;
    }

    @Override
    protected boolean handleResultInUI() {

        FileUploadCacheController.getInstance().doUpload(mMainFragment);

        return super.handleResultInUI();
    }
}
