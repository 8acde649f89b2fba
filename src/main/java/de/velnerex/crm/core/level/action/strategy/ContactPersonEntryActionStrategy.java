/*
 * Extends the default actions for contact persons. It adds a relation graph button on tablets,
 * and, when groupware is configured and the server is reachable, adds either a remove or an add
 * groupware button. Which one depends on a synchronous server check for the entry's primary key.
 */
package de.velnerex.crm.core.level.action.strategy;

import android.content.Context;
import android.util.Log;

import androidx.annotation.WorkerThread;

import de.velnerex.crm.core.command.rest.RestUtilities;
import de.velnerex.crm.core.level.action.AddToGroupwareAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.RelationGraphAction;
import de.velnerex.crm.core.level.action.RemoveFromGroupwareAction;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ContactPersonEntryActionStrategy extends DefaultEntryActionStrategy {

    public ContactPersonEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineMode) {
        List<IButtonAction> fabActions = super.resolveLevelFragmentFABs(isOfflineMode);
        RelationGraphAction action = new RelationGraphAction(mDelegate);
        // The graph action needs a tablet and either a connection or offline support.
        if((!isOfflineMode || action.isAvailableOffline()) && Utilities.isTablet(mDelegate.getDelegateContext().getContext())) {
            fabActions.add(action);
        }
        // The groupware flag is read from stored preferences and defaults to false when absent.
        if(PersistenceLogicController.getBoolean(mDelegate.getDelegateContext().getContext(), "groupwareConfigExists", false) && Utilities.isReachable(mDelegate.getDelegateContext().getActivity())
                && mDelegate.getWorkSpace() != null && mDelegate.getWorkSpace().mCurrentEntry != null) {
            // This performs a blocking network call while resolving the FABs. It is skipped when the
            // workspace or its current entry is null.
            if(checkExistsInGroupware(mDelegate.getDelegateContext().getContext(), mDelegate.getWorkSpace().mCurrentEntry.pk)) {
                fabActions.add(new RemoveFromGroupwareAction(mDelegate));
            } else {
                fabActions.add(new AddToGroupwareAction(mDelegate));
            }
        }
        return fabActions;
    }

    @WorkerThread
    private boolean checkExistsInGroupware(Context context, String pk) {
        HttpsURLConnection urlConnection = null;
        boolean exists = false;
        try {
            // The primary key is URL-encoded as UTF-8 before it is put into the query string.
            urlConnection = ConnectionSettings.createSynchronousCall(ConnectionSettings.getMobileServerUrl(context) + "groupware/v1/check/exist?pk=" + URLEncoder.encode(pk, "UTF-8"), context);
            urlConnection.connect();
            String response = RestUtilities.convertStream(urlConnection, urlConnection.getInputStream());
            if(response != null) {
                exists = Boolean.valueOf(response);
            }
        } catch(IOException e) {
            Log.e(ContactPersonEntryActionStrategy.class.getName(), e.getMessage(), e);
        } finally {
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return exists;
    }
}
