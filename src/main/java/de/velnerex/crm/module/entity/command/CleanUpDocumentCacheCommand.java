/*
 * Once the command call finishes, whatever its success, prunes the local document cache and then
 * the image cache, telling both whether this runs as part of the initial login.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;

public class CleanUpDocumentCacheCommand extends AbstractCommand {

    private boolean mInitialLogin;

    public CleanUpDocumentCacheCommand(boolean initialLogin) {
        mInitialLogin = initialLogin;
    }

    @Override
    protected void handleResultCommandCall(boolean success) {
        super.handleResultCommandCall(success);
        // Both cleanups take their context from the activity of the retained fragment's target
        // fragment.
        DocumentCacheController.cleanupDocumentCache(mRetainedFragment.getTargetFragment().getActivity(), mInitialLogin);
        ImageCacheController.cleanupImageCache(mRetainedFragment.getTargetFragment().getActivity(), mInitialLogin);
    }
}
