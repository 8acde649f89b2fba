/*
 * Sends the current entry of a work space to the groupware contact endpoint, with the given HTTP
 * method deciding the action, and reflects the outcome in the UI. On success it shows a short
 * toast and updates the app's data cache with the work space; on failure the default error
 * handling runs except for a 500 response.
 */
package de.velnerex.crm.module.groupware.command;

import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class UpdateInGroupwareCommand extends AbstractRestCommand<WorkSpaceParcelable, String> {

    private RestHttpRequestMethod mMethod;

    private WorkSpaceParcelable mWorkSpace;

    public UpdateInGroupwareCommand(RestHttpRequestMethod method, WorkSpaceParcelable workSpace) {

        super("groupware/v1/contact", method, WorkSpaceParcelable.class, "");

        // The entry's pk goes into the query, so the work space must have a current entry when the
        // command is built.
        mQueryParams.put("pk", workSpace.mCurrentEntry.pk);

        mWorkSpace = workSpace;

        // Kept so the result toast can tell a removal from an export.
        mMethod = method;
    }

    @Override
    public void handleErrorInUI() {

        // A server error (500) is handled silently: no default error handling,
        // only the progress indicator is removed and the command chain is disposed.
        if (mResponseCode != 500) {
            super.handleErrorInUI();
        }
        else {
            // remove progress from screen
            if (shouldShowProgressIndicator()) {
                handleProgressIndicator(false);
            }

            nextCommand = null;
            if (mRetainedFragment != null && mRetainedFragment.getCommandLogicController() != null) {
                mRetainedFragment.getCommandLogicController().disposeCommandChain(getCommandChain());
            }
        }
    }

    @Override
    protected boolean handleResultInUI() {

        if (mContext != null) {
            // DELETE picks the remove text and every other method the export text; no toast is
            // shown without a context, but the cache update below still runs.
            int resourceId = (mMethod == RestHttpRequestMethod.DELETE) ? R.string.groupware_cope_remove : R.string.groupware_cope_export;

            String text = mContext.getResources().getString(resourceId);
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }

        // Update internal data cache
        DefaultObservable.getInstance().handleWorkSpaceUpdate(mWorkSpace, "");

        return super.handleResultInUI();
    }
}
