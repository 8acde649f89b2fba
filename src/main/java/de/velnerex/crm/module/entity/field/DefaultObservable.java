package de.velnerex.crm.module.entity.field;

import android.net.NetworkInfo;
import android.os.Parcelable;

import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchResultContainerParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryContainerParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageStatus;
import de.velnerex.crm.module.entity.parcelable.DoubletsResultParcelable;
import de.velnerex.crm.module.mycrm.MyCrmStatus;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.VersionStatus;
import de.velnerex.crm.module.session.parcelable.DataBaseResultParcelable;
import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Singleton event hub of the app. Every handle method passes one event object to all registered
 * {@link java.util.Observer}s, synchronously on the calling thread. Observers tell the events
 * apart by their class and pick those meant for them by the fragment tag they carry.
 */
public class DefaultObservable extends Observable {

    /**
     * Set on the first getInstance() call and kept in a static field from then on.
     */
    private static DefaultObservable INSTANCE;

    private DefaultObservable() {
        // private constructor for singleton pattern
    }

    /**
     * Created lazily with no locking, so first use is expected on a single thread.
     */
    public static DefaultObservable getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DefaultObservable();
        }
        return INSTANCE;
    }

    /**
     * Observable delivers nothing unless setChanged() is called before notifyObservers().
     */
    private void fire(Object event) {
        // Observable clears the changed flag before notifying; if an observer throws, the
        // observers after it get nothing for this event.
        setChanged();
        notifyObservers(event);
    }

    /*--------------------------------------------- session ---------------------------------------------*/

    public void handleLogin(LoginStatus status) {
        fire(status);
    }

    /**
     * Passes on the result of a login step, e.g. the app settings.
     */
    public void handleLoginResult(Parcelable result) {
        // Any Parcelable is accepted, so observers tell the result apart only by its concrete
        // class.
        fire(result);
    }

    /**
     * The status is null when there is no version conflict; observers get the null as well.
     */
    public void handleVersionConflict(VersionStatus status) {
        fire(status);
    }

    /**
     * Tells the workspaces, resolvers and commands still open about a workspace recovered under a
     * new id, before the id is rewritten in the database.
     */
    public void handleSessionRecovery(WorkSpaceRecoveryParcelable workSpaceRecovery) {
        fire(workSpaceRecovery);
    }

    public void handleConnectionChanged(NetworkInfo networkInfo) {
        // Wrapped in a NetworkStatus so observers can match a connection change by its class.
        fire(new NetworkStatus(networkInfo));
    }

    /**
     * True switches the UI to offline mode, false back to online.
     */
    public void setOfflineEnabled(boolean isOfflineEnabled) {
        // No other handle method fires a Boolean, so observers can match this switch on the class
        // alone.
        fire(Boolean.valueOf(isOfflineEnabled));
    }

    public void handleMyCrmUpdate(MyCrmStatus status) {
        fire(status);
    }

    /*-------------------------------------------- workspaces -------------------------------------------*/

    /**
     * Publishes an updated workspace for the fragment with the tag; an empty tag ties it to none.
     * The tag is set on the workspace itself, where observers read it.
     */
    public void handleWorkSpaceUpdate(WorkSpaceParcelable workSpace, String fragmentTag) {
        if (workSpace != null) {
            // The tag is written into the caller's workspace object and stays on it after the
            // event.
            workSpace.mFragmentTag = fragmentTag;
        }
        // Fired for a null workspace as well; observers then get an event wrapping null.
        fire(new UpdateWorkSpaceEvent(workSpace));
    }

    public void handleChangeInfos(WorkSpaceParcelable workSpace, boolean disableListSelection, String fragmentTag) {
        fire(new ChangeInfoEvent(workSpace, disableListSelection, fragmentTag));
    }

    /**
     * Publishes the count of one dependent relation for the fragment with the tag.
     */
    public void handleWorkSpaceCount(CountResultParcelable count, String fragmentTag, String relation) {
        if (count != null) {
            // The caller's count object is changed in place. A null count is fired as null, with
            // no tag or relation.
            count.mFragmentTag = fragmentTag;
            count.relation = relation;
        }
        fire(count);
    }

    public void handleMergeDoublet(WorkSpaceParcelable workSpace, String fragmentTag) {
        fire(new MergeEntryEvent(workSpace, fragmentTag));
    }

    public void handleDoubletsCountResult(DoubletsResultParcelable doubletsResult) {
        fire(doubletsResult);
    }

    public <T extends FragmentFinderParcelable> void handleReadFromDbResult(ArrayList<T> resultList, String fragmentTag) {
        // The list is passed on as given; the tag travels on the wrapper, not on the items.
        fire(new DataBaseResultParcelable<>(resultList, fragmentTag));
    }

    /*---------------------------------------------- drafts ---------------------------------------------*/

    public void handleDraftList(int size) {
        // Only the number of drafts is sent, not the drafts themselves.
        fire(new UpdateDraftListEvent(size));
    }

    public void handleDraftResult(boolean isSuccessful) {
        fire(new DraftResultEvent(isSuccessful));
    }

    /*---------------------------------------------- fields ---------------------------------------------*/

    public void handleValueChange(ValueChangeEvent event) {
        fire(event);
    }

    public void handleVerifyInput(VerifyEvent event) {
        fire(event);
    }

    public void handleFieldRuleCheck(CheckFieldRuleEvent event) {
        fire(event);
    }

    public void handleLookup(LookupEvent event) {
        fire(event);
    }

    /**
     * Fires the same LookupEvent class as handleLookup, so observers can tell the two apart only
     * by the event's content.
     */
    public void handleLinkedLookupWorkSpace(LookupEvent event) {
        fire(event);
    }

    public void handleDateSelected(DateSelectionEvent event) {
        fire(event);
    }

    public void handleTimeSelected(DateTimeSelectionEvent event) {
        fire(event);
    }

    public void handleOpenDescriptionView(DescriptionViewEvent event) {
        fire(event);
    }

    public void handleOpenImageView(ImageViewEvent event) {
        fire(event);
    }

    public void handleOpenEntityBoard(EntityBoardEvent event) {
        fire(event);
    }

    public void handleNotificationMessage(NotificationMessageEvent event) {
        fire(event);
    }

    /*---------------------------------------------- images ---------------------------------------------*/

    public void handleLoadImageProgressVisibility(ImageStatus status) {
        fire(status);
    }

    public void handleLazyLoadImage(LazyLoadImageStatus status) {
        fire(status);
    }

    /**
     * Passes a progress step as an Integer, e.g. to the progress dialog.
     */
    public void handleProgressChanged(int progress) {
        // No other handle method fires an Integer, so observers can match a progress step on the
        // class alone.
        fire(Integer.valueOf(progress));
    }

    /*------------------------------------------ command search -----------------------------------------*/

    public void handleCommandResult(CommandResultParcelable result) {
        fire(result);
    }

    public void handleSearchHistory(ArrayList<SearchHistoryParcelable> searchHistory) {
        // The history list reaches observers inside one container Parcelable.
        fire(new SearchHistoryContainerParcelable(searchHistory));
    }

    public void handleOpenEntityLevelContainer(CommandItemParcelable commandItem) {
        fire(commandItem);
    }

    /*------------------------------------------ circum search ------------------------------------------*/

    /**
     * The result may be null if the request produced none; observers get the null as well.
     */
    public void handleCircumSearchResult(CircumSearchResultContainerParcelable result) {
        fire(result);
    }
}
