/*
 * Reacts to app events by updating a CursorMainFragment: menu badge counts, draft result
 * notifications, the notification list, offline mode, network state, command search results and
 * history, and the task list. Each constant is named after the event or parcelable type it
 * handles, casts the incoming object to that type, and works directly on the fragment's fields.
 * View changes coming from counters and timers are posted to the fragment's mHandler. Work that
 * needs commands is started as a chain through the retained fragment's command logic controller.
 */
package de.velnerex.crm.core.level;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.bpm.TaskListLevelFragment;
import de.velnerex.crm.module.bpm.TaskListOpenEvent;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.commandsearch.CommandResultListAdapter;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.HistoryResultListAdapter;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryContainerParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.entity.field.DraftResultEvent;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.UpdateDraftListEvent;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.fileUpload.command.StartDocumentUploadCommand;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.command.RecoverSessionCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public enum CursorMainFragmentEventStrategy
{
    /**
     * Handles only workspaces whose metadata entity is exactly "Favorite", and shows their element
     * count on the Favorite menu item; every other workspace event is ignored.
     */
    UpdateWorkSpaceEvent
    {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object eventObject)
        {
            UpdateWorkSpaceEvent event = (UpdateWorkSpaceEvent)eventObject;

            if (event.getWorkSpace() != null && event.getWorkSpace().metaData != null
                && "Favorite".equals(event.getWorkSpace().metaData.entity))
            {
                // The count is worked out before posting, so the Runnable captures a final value;
                // a null element list counts as 0, and a count of 0 hides the badge instead of
                // showing "0".
                final int count = event.getWorkSpace().elements == null ? 0 : event.getWorkSpace().elements.size();

                // The menu change runs on the fragment's handler rather than in the calling
                // thread.
                mainFragment.mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RelativeLayout menuItemLayout = (RelativeLayout)mainFragment.mNavigationView.getMenu().findItem(R.id.favorite).getActionView();
                        menuItemLayout.findViewById(R.id.textView_menuItemCount).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                        ((TextView)menuItemLayout.findViewById(R.id.textView_menuItemCount)).setText(String.valueOf(count));
                    }
                });
            }
        }
    },

    /**
     * Same badge logic as the Favorite item, but on the drafts menu item and with the count taken
     * straight from the event size.
     */
    UpdateDraftListEvent
    {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object eventObject)
        {
            UpdateDraftListEvent event = (UpdateDraftListEvent)eventObject;

            final int count = event.getSize();

            mainFragment.mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    RelativeLayout menuItemLayout = (RelativeLayout)mainFragment.mNavigationView.getMenu().findItem(R.id.drafts).getActionView();
                    ((TextView)menuItemLayout.findViewById(R.id.textView_menuItemCount)).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                    ((TextView)menuItemLayout.findViewById(R.id.textView_menuItemCount)).setText(String.valueOf(count));
                }
            });
        }
    },

    /**
     * Debounces draft results: each result bumps a counter and restarts the delay timer, so one
     * summary appears only after results stop arriving. Example: three successes and one failure
     * arriving close together leave the counts at 3 and 1, and only the last timer fires, showing
     * one success message for 3 drafts and one error message for 1.
     */
    DraftResultEvent
    {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object eventObject)
        {
            DraftResultEvent event = (DraftResultEvent)eventObject;

            // Verbucht die "Draft"- Publikationen, die erfolgreich durchgeführt wurden, bzw. nicht.
            if (event.isSuccessful())
            {
                mainFragment.mDraftsSuccessfulCount++;
            }
            else
            {
                mainFragment.mDraftsFailedCount++;
            }

            // The pending timer is stopped before a new one is created, so at most one summary
            // task is left waiting.
            if (mainFragment.mHandleDraftResultDelayTimer != null)
            {
                mainFragment.mHandleDraftResultDelayTimer.stopDelayClickTimer();
                mainFragment.mHandleDraftResultDelayTimer = null;
            }

            mainFragment.mHandleDraftResultDelayTimer = new DelayTimer(mainFragment.getContext());

            // Mittels eines delayTimers, wird eine Notification über das Resultat der "Drafts"- Publikationen angezeigt, wenn die Zeitspanne abgelaufen ist.
            mainFragment.mHandleDraftResultDelayTimer.startDelayTimer(mainFragment.getTag(), new TimerTask()
            {
                @Override
                public void run()
                {
                    // mIsUserChange is true and a status is set before each event is built, which
                    // are the two conditions under which the NotificationMessageEvent handler adds
                    // or updates a message instead of removing it.
                    ValidVO validVO = new ValidVO();
                    validVO.mIsUserChange = true;

                    if (mainFragment.mDraftsSuccessfulCount > 0)
                    {
                        validVO.status = ValidVO.STATUS.INFO;

                        // Two plural lookups are nested: the inner one formats the count with the
                        // right form of "draft", and the result is inserted into the outer success
                        // message, which is chosen by the same count.
                        final NotificationMessageEvent event = new NotificationMessageEvent(validVO, new SuccessNotificationMessage(
                            mainFragment.getResources().getQuantityString(R.plurals.draftHandling_handledSuccess_message, mainFragment.mDraftsSuccessfulCount,
                                mainFragment.getResources().getQuantityString(R.plurals.draft, mainFragment.mDraftsSuccessfulCount, mainFragment.mDraftsSuccessfulCount)), "draftsSuccessCount"), mainFragment.getTag(), "", true);
                        mainFragment.mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DefaultObservable.getInstance().handleNotificationMessage(event);
                                // The counter is reset only inside the posted Runnable, after the
                                // message has been handed on, so results arriving before then
                                // still add to the old total.
                                mainFragment.mDraftsSuccessfulCount = 0;
                            }
                        });
                    }

                    // Checked on its own rather than as an else branch, so a mix of outcomes
                    // produces both a success and an error message.
                    if (mainFragment.mDraftsFailedCount > 0)
                    {
                        validVO.status = ValidVO.STATUS.ERROR;
                        final NotificationMessageEvent event = new NotificationMessageEvent(validVO, new ErrorNotificationMessage(
                            mainFragment.getResources().getQuantityString(R.plurals.draftHandling_handledError_message, mainFragment.mDraftsFailedCount,
                                mainFragment.getResources().getQuantityString(R.plurals.draft, mainFragment.mDraftsFailedCount, mainFragment.mDraftsFailedCount)), "draftsErrorCount"), mainFragment.getTag(), "", true);
                        mainFragment.mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DefaultObservable.getInstance().handleNotificationMessage(event);
                                mainFragment.mDraftsFailedCount = 0;
                            }

                        });
                    }
                }
            });
        }
    },

    /**
     * Keeps the fragment's notification list in step with events: a user change that has a status
     * adds or updates the message, and any other event removes it. Events with no message, or
     * arriving while the adapter is null, are ignored.
     */
    NotificationMessageEvent
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            NotificationMessageEvent event = (NotificationMessageEvent)eventObject;
            AbstractNotificationMessage notificationMessage = event.getNotificationMessage();

            if (notificationMessage != null)
            {
                if (fragment.mNotificationMessageListAdapter != null)
                {
                    if (event.getValidVO().mIsUserChange && event.getValidVO().status != null)
                    {
                        // Whether a message is already listed decides between updating it in place
                        // and adding it as new.
                        if (fragment.mNotificationMessageListAdapter.contains(notificationMessage))
                        {
                            fragment.mNotificationMessageListAdapter.updateNotificationMessage(notificationMessage);
                        }
                        else
                        {
                            fragment.mNotificationMessageListAdapter.addNotificationMessage(notificationMessage);
                            // A newly added message starts its own timeout right away. Updating
                            // an existing message does not restart the timeout.
                            notificationMessage.handleTimeOut(fragment.mNotificationMessageListAdapter);
                        }
                    }
                    else
                    {
                        fragment.mNotificationMessageListAdapter.removeNotificationMessage(notificationMessage);
                    }
                }
            }
        }
    },

    /**
     * The instanceof check makes any other object passed to this constant a no-op.
     */
    AppSettingsParcelable
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            if (eventObject instanceof AppSettingsParcelable)
            {
                fragment.handleNavigationView((AppSettingsParcelable)eventObject);
            }
        }
    },

    /**
     * Switches offline mode on or off. Switching on while already offline does nothing, so the
     * offline snackbar is shown only once. Switching off always resets the flag and calls
     * setOfflineEnabled(false), even if the fragment was already online.
     */
    Boolean
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            boolean isActivated = (boolean)eventObject;

            if (isActivated)
            {
                if (!fragment.mIsOfflineModeEnabled)
                {
                    // The snackbar needs the fragment's view, so it must be shown while the view
                    // exists.
                    Snackbar.make(fragment.getView(), fragment.getString(R.string.switchToOffline_message), Snackbar.LENGTH_LONG).show();
                    fragment.mIsOfflineModeEnabled = true;
                    setOfflineEnabled(fragment, true);
                }
            }
            else
            {
                fragment.mIsOfflineModeEnabled = false;
                setOfflineEnabled(fragment, false);
            }
        }
    },

    /**
     * Runs in two stages. While offline mode is on, it shows a persistent "go online" snackbar
     * once the host reports a connection, and queues a session recovery; it dismisses that
     * snackbar when the connection drops. Then, for a NetworkStatus, it colours the status bar and
     * queues a document upload. Queued commands run as one chain, with recovery ahead of the
     * upload.
     */
    NetworkStatus
    {
        @Override
        public void handleEvent(final CursorMainFragment mainFragment, Object eventObject)
        {
            ArrayList commands = new ArrayList<>();

            if (mainFragment.mIsOfflineModeEnabled)
            {
                // A host activity that is not a ConnectionChangeReceiverActivity is treated as not
                // connected.
                boolean isConnected = false;

                if (mainFragment.getActivity() instanceof ConnectionChangeReceiverActivity)
                {
                    isConnected = ((ConnectionChangeReceiverActivity)mainFragment.getActivity()).isConnected();
                }

                // The null check on mSnackBarGoOnline keeps repeated connected events from
                // stacking up snackbars or recovery commands.
                if (isConnected && mainFragment.mSnackBarGoOnline == null)
                {
                    mainFragment.mSnackBarGoOnline = Snackbar.make(mainFragment.getView(), mainFragment.getString(R.string.reconnectFromOffline_message), Snackbar.LENGTH_INDEFINITE)
                        .setAction(mainFragment.getString(R.string.reconnectFromOffline_button).toUpperCase(), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Tapping the action leaves offline mode directly;
                                // setOfflineEnabled also dismisses this snackbar and clears the
                                // reference.
                                mainFragment.mIsOfflineModeEnabled = false;
                                setOfflineEnabled(mainFragment, false);
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(mainFragment.getContext(), R.color.white));
                    mainFragment.mSnackBarGoOnline.show();
                    commands.add(new RecoverSessionCommand(false, false));
                }
                else if (!isConnected && mainFragment.mSnackBarGoOnline != null)
                {
                    mainFragment.mSnackBarGoOnline.dismiss();
                    mainFragment.mSnackBarGoOnline = null;
                }
            }

            if (eventObject instanceof NetworkStatus)
            {
                NetworkStatus status = (NetworkStatus)eventObject;

                int currentStatusBarColor = mainFragment.getActivity().getWindow().getStatusBarColor();
                int colorRed400Transparent = ContextCompat.getColor(mainFragment.getContext(), R.color.color_red_A400_transparent);

                // The status bar is transparent when the status carries network info and red when
                // it is null.
                mainFragment.getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(mainFragment.getContext(), status.getNetworkInfo() != null ? R.color.transparent : R.color.color_red_A400_transparent));

                if (status.getNetworkInfo() != null)
                {
                    // If any running chain's current command is a QueryTaskListCommand, the
                    // handler returns at once; this also drops a RecoverSessionCommand already
                    // queued above, and no upload is started.
                    for (CommandChain commandChain : mainFragment.mRetainedFragment.getCommandLogicController().getCommandChains())
                    {
                        if (commandChain.getCurrentCommand() instanceof QueryTaskListCommand)
                        {
                            Log.d(QueryTaskListCommand.class.getName(), "QueryTaskListCommand is already running!");
                            return;
                        }
                    }

                    commands.add(new StartDocumentUploadCommand(mainFragment));
                }
            }

            // A chain is created only when at least one command was queued.
            if (commands.size() > 0)
            {
                mainFragment.mRetainedFragment.getCommandLogicController().createCommandChain(mainFragment.mRetainedFragment, commands);
            }
        }
    },

    /**
     * Shows command search results in the fragment tagged "CommandSearchFragment". The result card
     * is shown and the entity and history cards are hidden, and each visibility flag on that
     * fragment is set to match its view. A null or empty result list also hides the search view.
     */
    CommandResultParcelable
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            CommandSearchLevelFragment commandSearchFragment = (CommandSearchLevelFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("CommandSearchFragment");

            commandSearchFragment.getView().findViewById(R.id.search_result_cardview).setVisibility(View.VISIBLE);
            commandSearchFragment.mSearchResultCardViewVisibility = true;
            commandSearchFragment.getView().findViewById(R.id.command_entities_cardview).setVisibility(View.GONE);
            commandSearchFragment.mCommandEntitiesCardViewVisibility = false;
            commandSearchFragment.getView().findViewById(R.id.command_history_cardview).setVisibility(View.GONE);
            commandSearchFragment.mHistoryCardViewVisibility = false;

            commandSearchFragment.mCommandResultList = ((CommandResultParcelable)eventObject).commandItems;

            if (commandSearchFragment.mCommandResultList == null || commandSearchFragment.mCommandResultList.size() == 0)
            {
                commandSearchFragment.getView().findViewById(R.id.command_search_view).setVisibility(View.GONE);
                commandSearchFragment.mCommandSearchViewVisibility = false;
            }
            else
            {
                commandSearchFragment.getView().findViewById(R.id.command_search_view).setVisibility(View.VISIBLE);
                commandSearchFragment.mCommandSearchViewVisibility = true;
            }

            // "Point" means the Lucene query has exactly one selected entity.
            boolean entityIsPoint = commandSearchFragment.mLuceneQuery.selectedEntities.size() == 1;
            ArrayList<CommandItemParcelable> resultListTmp = commandSearchFragment.mCommandResultList != null
                ? new ArrayList<CommandItemParcelable>(commandSearchFragment.mCommandResultList)
                : new ArrayList<CommandItemParcelable>();
            boolean hasOtherResults = false;

            if (commandSearchFragment.mCommandResultList != null)
            {
                for (CommandItemParcelable commandItemParcelable : commandSearchFragment.mCommandResultList)
                {
                    // A result counts as "other" only if it is not a Lucene entry, not a divider
                    // and not a "more matches" row.
                    if (!CommandSearchStrategy.LUCENE_ENTRY.name().equals(commandItemParcelable.actionType) && !commandItemParcelable.divider
                        && !commandItemParcelable.moreMatches)
                    {
                        hasOtherResults = true;
                        break;
                    }
                }
            }

            // Bei genau einer ausgewählten Entität bleiben nur Lucene-Einträge und "mehr Treffer"-Einträge in der Liste.
            if (hasOtherResults && entityIsPoint)
            {
                if (commandSearchFragment.mCommandResultList != null)
                {
                    for (CommandItemParcelable commandItemParcelable : commandSearchFragment.mCommandResultList)
                    {
                        // Items are removed from the copy, not from the list being iterated.
                        // Example: for [Lucene a, Lucene divider, command b, more-matches c] with
                        // one selected entity, b sets hasOtherResults, b and the divider are
                        // removed, and the adapter gets [a, c].
                        if ((!CommandSearchStrategy.LUCENE_ENTRY.name().equals(commandItemParcelable.actionType) || commandItemParcelable.divider)
                            && !commandItemParcelable.moreMatches)
                        {
                            resultListTmp.remove(commandItemParcelable);
                        }
                    }
                }
            }

            ((TextView)commandSearchFragment.getView().findViewById(R.id.command_result_title)).setText(fragment.getResources().getString(hasOtherResults && !entityIsPoint ? R.string.COMMANDView_result_title : R.string.luceneResultView_result_title));
            ((CommandResultListAdapter)commandSearchFragment.mCommandListView.getAdapter()).addItems(resultListTmp);
        }
    },

    /**
     * Shows search history in the command search fragment. When exactly one Lucene entity is
     * selected, only entries whose query selected exactly that same entity are kept. Example: with
     * entity X selected, entries for [X], [X, Y] and [Y] reduce to [X]. The history card is hidden
     * when the adapter ends up empty.
     */
    SearchHistoryContainerParcelable
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            CommandSearchLevelFragment commandSearchFragment = (CommandSearchLevelFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("CommandSearchFragment");

            boolean entityIsPoint = commandSearchFragment.mLuceneEntities.size() == 1;
            commandSearchFragment.mHistoryResultList = ((SearchHistoryContainerParcelable)eventObject).data;
            ArrayList<SearchHistoryParcelable> resultListTmp = null;

            if (entityIsPoint)
            {
                // The filtered copy replaces mHistoryResultList only in the single-entity case;
                // otherwise the list from the event is passed on unfiltered.
                resultListTmp = new ArrayList<>(commandSearchFragment.mHistoryResultList);

                for (SearchHistoryParcelable searchHistoryParcelable : commandSearchFragment.mHistoryResultList)
                {
                    if (!(searchHistoryParcelable.data.selectedEntities.size() == 1
                        && searchHistoryParcelable.data.selectedEntities.get(0).equals(commandSearchFragment.mLuceneEntities.get(0))))
                    {
                        resultListTmp.remove(searchHistoryParcelable);
                    }
                }

                commandSearchFragment.mHistoryResultList = resultListTmp;
            }

            ((HistoryResultListAdapter)commandSearchFragment.mHistoryListView.getAdapter()).addItems(commandSearchFragment.mHistoryResultList);
            // Visibility is read back from the adapter's item count after addItems, not from the
            // list that was passed in.
            commandSearchFragment.getView().findViewById(R.id.command_history_cardview).setVisibility(commandSearchFragment.mHistoryListView.getAdapter().getItemCount() == 0 ? View.GONE : View.VISIBLE);
            commandSearchFragment.mHistoryCardViewVisibility = commandSearchFragment.mHistoryListView.getAdapter().getItemCount() > 0;
        }
    },

    CommandItemParcelable
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            // Opens the entity carried by the selected command item through the static helper,
            // using the retained fragment.
            CursorMainFragment.handleOpenEntityLevelContainer(((CommandItemParcelable)eventObject).entity, fragment.mRetainedFragment);
        }
    },

    TaskListOpenEvent
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            TaskListOpenEvent taskListOpenEvent = (TaskListOpenEvent)eventObject;
            // The task list opens in a bottom sheet under the tag "TaskListFragment", with the
            // list type and CTI-call flag taken from the event.
            fragment.openLevelInBottomSheet(TaskListLevelFragment.newInstance(taskListOpenEvent.getTaskListType(), taskListOpenEvent.isShowCtiCalls()), "TaskListFragment");
        }
    },

    TaskListEvent
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            // Makes the activity rebuild its options menu.
            fragment.getActivity().invalidateOptionsMenu();
        }
    },

    UpdateTaskListEvent
    {
        @Override
        public void handleEvent(CursorMainFragment fragment, Object eventObject)
        {
            // Whether the app's notifications are enabled is passed into the QueryTaskListCommand
            // that is started here.
            boolean isAreNotificationsEnabled = NotificationManagerCompat.from(fragment.getContext()).areNotificationsEnabled();
            fragment.mRetainedFragment.getCommandLogicController().createCommandChain(fragment.mRetainedFragment, new QueryTaskListCommand(isAreNotificationsEnabled));
        }
    };

    /**
     * Default no-op; every constant above overrides it.
     */
    public void handleEvent(CursorMainFragment fragment, Object eventObject)
    {
    }

    /**
     * Applies an offline or online switch. Going online first starts a HandleDraftsCommand chain.
     * In both directions it dismisses the "go online" snackbar and passes the flag to every level
     * in every level container, and to their direct child fragments that are levels. Children
     * nested deeper are not reached.
     */
    private static void setOfflineEnabled(CursorMainFragment fragment, boolean isOfflineMode)
    {
        if (!isOfflineMode)
        {
            fragment.mRetainedFragment.getCommandLogicController().createCommandChain(fragment.mRetainedFragment, new HandleDraftsCommand(true, false));
        }

        if (fragment.mSnackBarGoOnline != null)
        {
            fragment.mSnackBarGoOnline.dismiss();
            fragment.mSnackBarGoOnline = null;
        }

        for (LevelContainerFragment levelContainerFragment : fragment.mLevelContainerPagerAdapter.mFragments)
        {
            for (AbstractLevelFragment level : levelContainerFragment.mLevelPagerAdapter.mFragments)
            {
                level.setOfflineEnabled(isOfflineMode);
                List<Fragment> childFragments = level.getChildFragmentManager().getFragments();
                // getFragments is guarded against null before iterating.
                if (childFragments != null)
                {
                    for (Fragment childFragment : childFragments)
                    {
                        if (childFragment instanceof AbstractLevelFragment)
                        {
                            ((AbstractLevelFragment)childFragment).setOfflineEnabled(isOfflineMode);
                        }
                    }
                }
            }
        }
    }
}
