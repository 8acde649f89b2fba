/*
 * Routes events to a DetailViewLevelFragment. Each enum constant handles one event class and has
 * the same name as that class. Each handler casts the untyped event and then checks that the event
 * is meant for this fragment, usually by comparing fragment tags and in some cases by comparing
 * workspace IDs. A matching event then updates the fragment's workspace and field views, opens a
 * dialog, or opens a new level through a command. Shared state is kept on the fragment and its
 * retained VO, notably the CursorMainFragment's mFragmentTagIndex counter, which advances once for
 * every level fragment created here.
 */
package de.velnerex.crm.module.entity;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.MaskDataInitCommand;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.AbstractDescriptionView;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.ChangeInfoEvent;
import de.velnerex.crm.module.entity.field.CheckFieldRuleEvent;
import de.velnerex.crm.module.entity.field.DateSelectionEvent;
import de.velnerex.crm.module.entity.field.DateTimeSelectionEvent;
import de.velnerex.crm.module.entity.field.DescriptionViewEvent;
import de.velnerex.crm.module.entity.field.EntityBoardEvent;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.ImageViewEvent;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.MergeEntryEvent;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.VerifyEvent;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.entity.parcelable.DoubletsResultParcelable;
import de.velnerex.crm.module.lookup.LookupBrowserLevelFragment;
import de.velnerex.crm.module.lookup.command.LookupLuceneCommand;
import de.velnerex.crm.module.masklogic.entity.ContactPersonMaskLogicController;
import de.velnerex.crm.module.resolver.LinkedLookupWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.DependentLinkedLookupListLevelFragment;
import de.velnerex.crm.module.search.DoubletsLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.view.dialog.DateDialogFragment;
import de.velnerex.crm.module.view.dialog.TimeDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.WebViewHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Event handlers keyed by event type. Callers pass the fragment and the raw event object. Each
 * constant's handleEvent casts the event to its own type, so passing an event of another class to
 * a constant throws ClassCastException.
 */
public enum DetailViewEventStrategy {

    /**
     * Merges the first entry of the event's workspace into the current draft and into the first
     * new-entry draft of the workspace, then rebuilds the mask from the merged entry.
     */
    MergeEntryEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            MergeEntryEvent castedEvent = (MergeEntryEvent) event;
            // Events raised for other detail fragments are ignored. The event's mFragmentTag must
            // equal this fragment's tag.
            if (detailViewLevelFragment.getTag().equals(castedEvent.mFragmentTag)) {
                // Only element 0 of the event workspace is merged, so the event must carry at
                // least one element.
                AttributeContainerParcelable mergeEntry = castedEvent.mWsp.elements.get(0);
                WorkSpaceParcelable workSpaceParcelable = detailViewLevelFragment.getWorkSpace();
                AttributeContainerParcelable localEntryRef = workSpaceParcelable.mCurrentEntry;
                // The current entry is cast to DraftParcelable, so this path requires the fragment
                // to be showing a draft.
                WorkSpaceLogicController.updateDraft((DraftParcelable) localEntryRef, mergeEntry);
                // At most one further draft is updated: the loop stops at the first element that
                // isNewEntry reports as new.
                for (AttributeContainerParcelable ac : workSpaceParcelable.elements) {
                    /*
                    update next draft
                     */
                    if (AttributeContainerLogicController.isNewEntry(ac)) {
                        WorkSpaceLogicController.updateDraft((DraftParcelable) ac, mergeEntry);
                        break;
                    }
                }
                // Runs after both drafts have received the merged values, so the customer-key
                // read-only state is computed from the merged data.
                ContactPersonMaskLogicController.handleCustomerKeyReadOnlyState(detailViewLevelFragment.getWorkSpace(), detailViewLevelFragment.mWorkSpaceTableModel);
                // Points the context resolver at the same entry object that was just merged, so
                // the resolver and the mask init below work on one instance.
                detailViewLevelFragment.mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry = localEntryRef;
                // A PROGRAMMATIC_CHANGE reason and a null field name reinitialise the mask from
                // the merged entry.
                detailViewLevelFragment.executeCommand(new MaskDataInitCommand(detailViewLevelFragment, localEntryRef, FieldChangeReason.PROGRAMMATIC_CHANGE, detailViewLevelFragment.mMask, null));
            }
        }
    },
    /**
     * Opens the doublets level for the current entry when a duplicate-count result arrives for
     * this fragment.
     */
    DoubletsResultParcelable {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            DoubletsResultParcelable castedEvent = (DoubletsResultParcelable) event;
            if (detailViewLevelFragment.getTag().equals(castedEvent.mFragmentTag)) {
                // Updated before the write parameter is built on the next line, so the parameter
                // is created from the refreshed current entry.
                detailViewLevelFragment.getWorkSpace().updateCurrentEntry(detailViewLevelFragment);
                AbstractLevelFragment.RetainedVO retainedVO = detailViewLevelFragment.getRetainedVO();
                // The post-increment hands the current tag index to the new fragment and advances
                // the shared counter. With a counter of 5, the doublets fragment gets 5 and the
                // counter becomes 6.
                OpenEntityLevelCommand openEntityLevelCommand = new OpenEntityLevelCommand(DoubletsLevelFragment
                        .newInstance(detailViewLevelFragment.mWorkSpaceTableModel, WorkSpaceLogicController.createWriteParameter(detailViewLevelFragment.getWorkSpace(), detailViewLevelFragment.getWorkSpace().mCurrentEntry), castedEvent.mCount,
                                retainedVO.mCursorMainFragment.mFragmentTagIndex++, detailViewLevelFragment.getTag()), retainedVO.mLevelContainerFragment);
                // Starts a command chain through the retained fragment's CommandLogicController
                // rather than through executeCommand on the detail fragment.
                retainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(retainedVO.mRetainedFragment, openEntityLevelCommand);
            }
        }
    },
    /**
     * Refreshes the fragment's data from an updated workspace.
     */
    UpdateWorkSpaceEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            UpdateWorkSpaceEvent castedEvent = (UpdateWorkSpaceEvent) event;

            // Three cases are accepted: the event's workspace carries this fragment's tag, both
            // workspaces have equal IDs, or this fragment shows a static workspace. In the third
            // case the event is accepted whatever its source.
            if (detailViewLevelFragment.getTag().equals(castedEvent.getWorkSpace().mFragmentTag)
                    || WorkSpaceLogicController.hasEqualWorkSpaceIDs(castedEvent.getWorkSpace(), detailViewLevelFragment.getWorkSpace())
                    || (detailViewLevelFragment.getWorkSpace().metaData != null && WorkSpaceLogicController.isStaticWorkSpaceId(
                    detailViewLevelFragment.getWorkSpace().metaData.id))) {

                WorkSpaceParcelable wsp;
                // A workspace without metaData is never treated as static and takes the event's
                // workspace.
                if (detailViewLevelFragment.getWorkSpace().metaData != null
                        && WorkSpaceLogicController.isStaticWorkSpaceId(detailViewLevelFragment.getWorkSpace().metaData.id)) {
                    // For a static workspace, the event's workspace is not used; the drafts
                    // workspace is resolved instead.
                    wsp = DraftsLogicController.resolveDraftsWorkSpace();

                    // The loop does not break, so when several drafts are locked, the last locked
                    // one in list order becomes the current entry.
                    for (AttributeContainerParcelable acp : wsp.elements) {
                        if (acp instanceof DraftParcelable && ((DraftParcelable) acp).isLocked) {
                            wsp.mCurrentEntry = acp;
                        }
                    }
                    // The first element is used as a fallback only when no current entry is set
                    // yet. An empty drafts list leaves the current entry null.
                    if (wsp.mCurrentEntry == null && wsp.elements.size() > 0) {
                        wsp.mCurrentEntry = wsp.elements.get(0);
                    }
                } else {
                    wsp = castedEvent.getWorkSpace();
                }
                // Cleared on every accepted update, before handleUpdate runs.
                detailViewLevelFragment.mCloseWithoutVerify = false;
                if (detailViewLevelFragment.mSwipeRefreshLayout != null) {
                    // Pull-to-refresh is enabled only when the current entry is not a draft. A
                    // null current entry is not a DraftParcelable, so refresh is then enabled.
                    detailViewLevelFragment.mSwipeRefreshLayout.setEnabled(wsp.mCurrentEntry instanceof DraftParcelable ? false : true);
                }
                // Hands the chosen workspace (drafts or event) to the fragment together with its
                // retained VO.
                detailViewLevelFragment.handleUpdate(detailViewLevelFragment.getRetainedVO(), wsp);
            }
        }
    },
    /**
     * Applies a change-info update without any tag check. Only equal workspace IDs are required,
     * so every detail fragment showing that workspace reacts.
     */
    ChangeInfoEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            ChangeInfoEvent castEvent = (ChangeInfoEvent) event;
            if (WorkSpaceLogicController.hasEqualWorkSpaceIDs(castEvent.getWorkSpace(), detailViewLevelFragment.getWorkSpace())) {
                // Passes the event's disableListSelection flag through to handleUpdate.
                detailViewLevelFragment.handleUpdate(detailViewLevelFragment.getRetainedVO(), castEvent.getWorkSpace(), castEvent.isDisableListSelection());
            }
        }
    },
    /**
     * Feeds a dependent-record count result into the sub-view strip of this fragment.
     */
    CountResultParcelable {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            CountResultParcelable crp = (CountResultParcelable) event;
            if (!detailViewLevelFragment.getTag().equals(crp.mFragmentTag)) {
                return;
            }

            // Requires the fragment's view to exist and the subview_container grid's adapter to be
            // a SubViewImageAdapter; otherwise the cast or the lookup fails.
            SubViewImageAdapter result = (SubViewImageAdapter) ((HorizontalGridView) detailViewLevelFragment.getView().findViewById(R.id.subview_container)).getAdapter();
            result.updateRelation(crp);
            // Keeps the adapter's items after the update so the fragment holds the current
            // dependent counts.
            detailViewLevelFragment.mDepCountsParcelable = result.getItems();
        }
    },
    /**
     * Opens a time picker for a date-time field of this fragment.
     */
    DateTimeSelectionEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            DateTimeSelectionEvent castedEvent = (DateTimeSelectionEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            // The field's tag is stored so the picked time can later be matched to its field; the
            // tag must be a String.
            detailViewLevelFragment.mDateTimeFieldTag = (String) castedEvent.getField().getTag();

            Bundle bundle = new Bundle();
            bundle.putBoolean("closeable", true);
            // HOUR_OF_DAY is the 24-hour value 0 to 23, so 3 pm is passed as 15.
            bundle.putInt("hour", castedEvent.getCalendar().get(Calendar.HOUR_OF_DAY));
            bundle.putInt("minute", castedEvent.getCalendar().get(Calendar.MINUTE));
            // The dialog receives this fragment's tag as fragmentCallerTag and a closeable flag,
            // plus the hour and minute.
            bundle.putString("fragmentCallerTag", detailViewLevelFragment.getTag());

            TimeDialogFragment fragment = new TimeDialogFragment();
            fragment.setArguments(bundle);
            fragment.setCancelable(true);
            // Shown through getFragmentManager, whereas the date dialog below uses
            // getChildFragmentManager.
            fragment.show(detailViewLevelFragment.getFragmentManager(), "TimeDialogFragment");
        }
    },
    /**
     * Opens a date picker for a date field of this fragment, prefilled from the event's calendar.
     */
    DateSelectionEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            DateSelectionEvent castedEvent = (DateSelectionEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            detailViewLevelFragment.mDateTimeFieldTag = (String) castedEvent.getField().getTag();
            Bundle bundle = new Bundle();
            bundle.putBoolean("closeable", true);
            bundle.putInt("year", castedEvent.getCalendar().get(Calendar.YEAR));
            // Calendar.MONTH is zero-based and is passed unchanged, so March arrives as 2.
            bundle.putInt("month", castedEvent.getCalendar().get(Calendar.MONTH));
            bundle.putInt("day", castedEvent.getCalendar().get(Calendar.DAY_OF_MONTH));
            bundle.putString("fragmentCallerTag", detailViewLevelFragment.getTag());

            DateDialogFragment fragment = new DateDialogFragment();
            fragment.setArguments(bundle);
            fragment.setCancelable(true);
            fragment.show(detailViewLevelFragment.getChildFragmentManager(), "DateDialogFragment");
        }
    },
    /**
     * Handles every lookup-field interaction, branching on the event's Kind. Each branch works on
     * the FieldSplittedLookupView whose tag is the event's field name.
     */
    LookupEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            LookupEvent castedEvent = (LookupEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            // Stored on the fragment before the view lookup, so it is set even when no matching
            // view is found.
            detailViewLevelFragment.mLookupFieldName = castedEvent.getFieldName();
            View view = detailViewLevelFragment.getView().findViewWithTag(detailViewLevelFragment.mLookupFieldName);
            // A null view or a view of any other type ends handling here, because instanceof is
            // false for null.
            if (!(view instanceof FieldSplittedLookupView)) {
                return;
            }
            FieldSplittedLookupView fieldSplittedLookupView = (FieldSplittedLookupView) view;

            // LOOKUP_LINKED_ENTITY opens a list of the linked entity, titled with the attribute's
            // display name.
            if (castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.LOOKUP_LINKED_ENTITY)) {
                final AttributeMetaDataParcelable amdp = fieldSplittedLookupView.getAttributeProperties();

                DependentContextListParcelable dependentContextList = new DependentContextListParcelable();
                dependentContextList.contextTitle = amdp.displayName;
                dependentContextList.contextFragmentName = DependentLinkedLookupListLevelFragment.class.getCanonicalName();
                dependentContextList.contextCallerFragmentTag = detailViewLevelFragment.mWorkSpaceTableModel.fragmentTag;

                // The lookup items are persisted under the key "<callerTag>_<canonical fragment
                // class name>", so the dependent list fragment opened for that caller can find
                // them.
                AbstractLevelFragment.persistLocalContent(detailViewLevelFragment, dependentContextList.contextCallerFragmentTag + "_" + dependentContextList.contextFragmentName, castedEvent.getLookupResult().items);

                WorkSpaceResolverParcelable workSpaceResolverParcelable;

                // When the network is reachable, the linked lookup is resolved by the lookup pk
                // and the parent entry's pk. Otherwise a single-entry resolver loads only that one
                // pk of the lookup entity. Both branches read items.get(0), so the result needs at
                // least one item.
                if (Utilities.isReachable(detailViewLevelFragment.getActivity())) {
                    LinkedLookupWorkSpaceResolverParcelable llwsrp = new LinkedLookupWorkSpaceResolverParcelable();
                    llwsrp.mAttributeMetaDataParcelable = amdp;
                    llwsrp.mLookupPk = castedEvent.getLookupResult().items.get(0).lookupValue.getPk();
                    llwsrp.mLookupParentPk = detailViewLevelFragment.getWorkSpace().mCurrentEntry.pk;
                    workSpaceResolverParcelable = llwsrp;
                } else {
                    SingleEntryWorkSpaceResolverParcelable sewsrp = new SingleEntryWorkSpaceResolverParcelable();
                    sewsrp.mEntityName = amdp.lookupEntity;
                    ArrayList<String> singlePkList = new ArrayList<>();
                    singlePkList.add(castedEvent.getLookupResult().items.get(0).lookupValue.getPk());
                    sewsrp.mPks = singlePkList;
                    workSpaceResolverParcelable = sewsrp;
                }

                OpenWorkSpaceListLevelContainerCommand openWorkSpaceListLevelContainerCommand =
                        new OpenWorkSpaceListLevelContainerCommand(amdp.lookupEntity, amdp.displayName,
                                0, true, workSpaceResolverParcelable, dependentContextList,
                                detailViewLevelFragment.getRetainedVO().mCursorMainFragment);
                // The list level is opened for the attribute's lookup entity with the resolver
                // chosen above.
                detailViewLevelFragment.executeCommand(openWorkSpaceListLevelContainerCommand);
            } else if (castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.RESOLVE_LINKED_ENTITY)) {
                // RESOLVE_LINKED_ENTITY only makes the split field editable and opens nothing.
                fieldSplittedLookupView.setSplittedFieldEditable(true);
            } else if (castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.LOOKUP)
                    || castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.LOOKUP_ENTITY)) {
                if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                    return;
                }
                // For LOOKUP and LOOKUP_ENTITY, any open suggestion list is closed before the
                // lookup browser level is opened.
                detailViewLevelFragment.closeLookupSuggestionList();
                // The Kind is passed by name, and the browser gets a fresh tag index plus this
                // fragment's tag.
                LookupBrowserLevelFragment lookupBrowserLevelFragment = LookupBrowserLevelFragment.newInstance(detailViewLevelFragment.getWorkSpace(),
                        fieldSplittedLookupView.getAttributeProperties(), castedEvent.getKind().name(), detailViewLevelFragment.getRetainedVO().mCursorMainFragment.mFragmentTagIndex++,
                        detailViewLevelFragment.getTag());

                OpenEntityLevelCommand command = new OpenEntityLevelCommand(lookupBrowserLevelFragment, detailViewLevelFragment.getRetainedVO().mLevelContainerFragment);
                detailViewLevelFragment.executeCommand(command);
            } else if (castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.VALIDATION)) {
                // VALIDATION reads the text the user typed into the field.
                String text = fieldSplittedLookupView.getFieldTextView().mEditText.getText().toString();
                if (!Utilities.isEmpty(text)) {
                    // Non-empty text starts a search with the field name, the focus-lost flag and
                    // the attribute's picklist. The search is tagged with this fragment so a later
                    // LOOKUP_RESULT can come back here.
                    detailViewLevelFragment.executeCommand(new LookupLuceneCommand(detailViewLevelFragment.getWorkSpace(), castedEvent.getFieldName(), text, castedEvent.isFieldFocusLost(),
                            fieldSplittedLookupView.getAttributeProperties().picklist, detailViewLevelFragment.getTag()));
                } else {
                    // Empty text clears the field's value as a user change instead of searching.
                    fieldSplittedLookupView.setValue(null, FieldChangeReason.USER_CHANGE);
                }
            } else if (castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.LookupEvent.Kind.LOOKUP_RESULT)) {
                // The result is kept on the fragment, so the suggestion list and later handling
                // can use it.
                detailViewLevelFragment.mLookupResult = castedEvent.getLookupResult();
                // Exactly one item whose id is not "nonSelectable" is applied directly: the value
                // is set, the cursor moves to the end of the text, and the list closes.
                if (detailViewLevelFragment.mLookupResult.items.size() == 1 && !"nonSelectable".equals(detailViewLevelFragment.mLookupResult.items.get(0).id)) {
                    fieldSplittedLookupView.setValue(detailViewLevelFragment.mLookupResult.items.get(0).lookupValue, FieldChangeReason.USER_CHANGE);
                    fieldSplittedLookupView.getFieldTextView().mEditText.setSelection(fieldSplittedLookupView.getFieldTextView().mEditText.getText().length());
                    detailViewLevelFragment.closeLookupSuggestionList();
                } else if (detailViewLevelFragment.mLookupResult.items.size() > 1 || (detailViewLevelFragment.mLookupResult.items.size() == 1 && "nonSelectable".equals(detailViewLevelFragment.mLookupResult.items.get(0).id))) {
                    detailViewLevelFragment.openLookupSuggestionList(fieldSplittedLookupView, detailViewLevelFragment.mLookupResult);
                } else if (castedEvent.isFieldFocusLost()) {
                    detailViewLevelFragment.closeLookupSuggestionList();
                    fieldSplittedLookupView.setValue(fieldSplittedLookupView.getValue(), FieldChangeReason.USER_CHANGE);
                }
            }
        }
    },
    /**
     * Opens a signature or image level for an image field, depending on the event.
     */
    ImageViewEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            ImageViewEvent castedEvent = (ImageViewEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            FieldImageView imageView = castedEvent.getField();

            // The current entry's pk is what gets passed as the workSpaceId argument to both
            // fragment factories.
            String workSpaceId = detailViewLevelFragment.getWorkSpace().mCurrentEntry.pk;
            CursorMainFragment cmf = detailViewLevelFragment.getRetainedVO().mCursorMainFragment;
            // Only the chosen branch is evaluated, so the tag counter advances once. The timestamp
            // flag is passed only to the signature fragment.
            AbstractImageViewLevelFragment fragment = castedEvent.isSignatureField() ?
                    SignatureViewLevelFragment.newInstance(imageView.getValue(), imageView.getAttributeProperties(), workSpaceId, castedEvent.isIncludeTimestamp(),
                            cmf.mFragmentTagIndex++, castedEvent.getFragmentTag())
                    : ImageViewLevelFragment.newInstance(imageView.getValue(), imageView.getAttributeProperties(), workSpaceId, cmf.mFragmentTagIndex++, castedEvent.getFragmentTag());

            OpenEntityLevelCommand command = new OpenEntityLevelCommand(fragment, detailViewLevelFragment.getRetainedVO().mLevelContainerFragment);
            detailViewLevelFragment.executeCommand(command);
        }
    },
    /**
     * Opens an entity board page for the current entry.
     */
    EntityBoardEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            EntityBoardEvent castedEvent = (EntityBoardEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            CursorMainFragment cmf = detailViewLevelFragment.getRetainedVO().mCursorMainFragment;
            // The index is read once and passed twice, so the tag index and the last argument of
            // the board fragment are the same number.
            int fragmentTagIndex = cmf.mFragmentTagIndex++;
            // Only the first board id is used, and the workspace metaData must be non-null.
            OpenEntityLevelCommand command = new OpenEntityLevelCommand(EntityBoardPageLevelFragment.newInstance(fragmentTagIndex,
                    castedEvent.getDisplayName(), detailViewLevelFragment.getWorkSpace().mCurrentEntry.pk, detailViewLevelFragment.getEntityName(),
                    detailViewLevelFragment.getWorkSpace().metaData.id, castedEvent.getBoardIds().get(0),
                    fragmentTagIndex),
                    detailViewLevelFragment.getRetainedVO().mLevelContainerFragment);
            detailViewLevelFragment.executeCommand(command);
        }
    },
    /**
     * Opens a description field either as rendered HTML or in a memo editor.
     */
    DescriptionViewEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            DescriptionViewEvent castedEvent = (DescriptionViewEvent) event;
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                return;
            }
            AbstractDescriptionView descriptionView = castedEvent.getField();
            String htmlString = ((AttributeValueStringParcelable) descriptionView.getBaseValue()).value;
            // Empty means a null or empty string, or HTML that Utilities.isEmptyHtml reports as
            // empty.
            boolean emptyDescriptionField = Utilities.isEmpty(htmlString) || Utilities.isEmptyHtml(htmlString);

            boolean isNewDraft = AttributeContainerLogicController.isNewEntry(detailViewLevelFragment.getWorkSpace().mCurrentEntry);
            AbstractFabLevelFragment levelFragment = null;

            // The HTML viewer is used only for a non-MEMO kind on an existing entry with a
            // non-empty description. The view is cast to FieldHtmlView to get its URL.
            if (!castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.DescriptionViewEvent.Kind.MEMO) && !isNewDraft && !emptyDescriptionField) {
                levelFragment = HtmlViewLevelFragment.newInstance(descriptionView.getAttributeProperties(),
                        ((FieldHtmlView) descriptionView).getUrl(), descriptionView.isEditable(),
                        detailViewLevelFragment.getRetainedVO().mCursorMainFragment.mFragmentTagIndex++, castedEvent.getFragmentTag());
            } else {
                // The memo gets the raw value when the kind is MEMO, or when the description is
                // non-empty and not HTML on a new draft. Otherwise it gets the HTML view's plain
                // text. For example, a non-MEMO field on a new draft whose text isHtml reports as
                // HTML opens with its plain text.
                String value = castedEvent.getKind().equals(de.velnerex.crm.module.entity.field.DescriptionViewEvent.Kind.MEMO)
                        || (!emptyDescriptionField && !(isNewDraft && WebViewHelper.isHtml(htmlString)))
                        ? ((AttributeValueStringParcelable) descriptionView.getValue()).value
                        : ((FieldHtmlView) descriptionView).getPlainText();
                levelFragment = MemoViewLevelFragment.newInstance(descriptionView.getAttributeProperties(), value,
                        descriptionView.isEditable(), detailViewLevelFragment.getRetainedVO().mCursorMainFragment.mFragmentTagIndex++, castedEvent.getFragmentTag());
            }
            if (levelFragment != null) {
                detailViewLevelFragment.executeCommand(new OpenEntityLevelCommand(levelFragment, detailViewLevelFragment.getRetainedVO().mLevelContainerFragment));
            }
        }
    },
    /**
     * Writes a value returned by another level into the matching field of this fragment.
     */
    ValueChangeEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            ValueChangeEvent castedEvent = (ValueChangeEvent) event;
            // Matched on the event's source tag rather than a fragment tag.
            if (!detailViewLevelFragment.getTag().equals(castedEvent.getSourceTag())) {
                return;
            }
            // The field is found by the attribute id used as its view tag. A missing field leaves
            // the event unapplied.
            AbstractFieldView<AbstractAttributeValueParcelable> fieldView = (AbstractFieldView<AbstractAttributeValueParcelable>) detailViewLevelFragment.getView().findViewWithTag(castedEvent.getAttributeMetaData().id);
            if (fieldView != null) {
                AbstractAttributeValueParcelable value = castedEvent.getValue();
                // A String value ending in ".html" is treated as a URI string of a file and
                // replaced by that file's UTF-8 content. File(URI) requires an absolute file: URI.
                if (value.value instanceof String && ((String) value.value).endsWith(".html")) {
                    try {
                        value.value = Utilities.readFile(new File(new URI((String) value.value)), "UTF-8");
                    } catch (IOException e) {
                        // On a read or URI failure the stack trace is printed and the original
                        // path string stays as the value.
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // Applied as a USER_CHANGE, so the field handles it like an edit made by the user.
                fieldView.setValue(value, FieldChangeReason.USER_CHANGE);
            }
        }
    },
    /**
     * Shows the validation result of a field and refreshes the pull-to-refresh state.
     */
    VerifyEvent {
        @Override
        public void handleEvent(final DetailViewLevelFragment detailViewLevelFragment, Object event) {
            final VerifyEvent castEvent = (VerifyEvent) event;
            if (detailViewLevelFragment.getTag().equals(castEvent.getFragmentTag())) {
                // When the fragment has no swipe refresh layout, the whole update is skipped,
                // including the field status drawable.
                if (detailViewLevelFragment.mSwipeRefreshLayout != null) {
                    // The view changes are posted with runOnUiThread, so they run on the UI thread
                    // whatever thread delivers the event.
                    detailViewLevelFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ValidVO validVO = castEvent.getValidVO();
                            // The user-change flag is copied onto the ValidVO before the drawable
                            // is chosen from it.
                            validVO.mIsUserChange = castEvent.isIsUserChange();

                            castEvent.getView().setFieldStatusDrawable(validVO);

                            // Same rule as UpdateWorkSpaceEvent: refresh is disabled while the
                            // current entry is a draft.
                            detailViewLevelFragment.mSwipeRefreshLayout.setEnabled(
                                    detailViewLevelFragment.getWorkSpace().mCurrentEntry instanceof DraftParcelable ? false : true);
                        }
                    });
                }
            }
        }
    },
    /**
     * Re-runs the mask initialisation after a field rule check and picks the field that should
     * receive focus next.
     */
    CheckFieldRuleEvent {
        @Override
        public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {
            CheckFieldRuleEvent castedEvent = (CheckFieldRuleEvent) event;
            if (detailViewLevelFragment.getTag().equals(castedEvent.getFragmentTag())) {
                // The checked entry is a clone; the clone is installed as the current entry below,
                // so the original object is replaced rather than changed.
                final AttributeContainerParcelable currentEntry = detailViewLevelFragment.getWorkSpace().mCurrentEntry.clone();
                if (currentEntry == null) {
                    return;
                }

                // The attribute order depends on whether the quick entry mask is active, so the
                // next field follows the mask being shown.
                List<String> attributeNames = AttributeMetaDataLogicController.resolveAttributeNamesFor(currentEntry.entity, detailViewLevelFragment.mIsQuickEntryMaskActivated);
                // indexOf returns -1 when the view's name is not among the attributes.
                int index = attributeNames.indexOf(castedEvent.getView().getName());

                // ENTER and LOOKUP advance to the following attribute unless the index is already
                // the last one.
                if (castedEvent.getChangeType().equals(de.velnerex.crm.module.entity.field.CheckFieldRuleEvent.ChangeType.ENTER) || castedEvent.getChangeType().equals(de.velnerex.crm.module.entity.field.CheckFieldRuleEvent.ChangeType.LOOKUP)) {
                    if (index != attributeNames.size() - 1) {
                        index++;
                    }
                }
                // The last position maps to null, meaning no field to focus. With names [a, b, c]:
                // ENTER on a gives b, ENTER on b moves to index 2 and gives null, and another
                // change type on b gives b.
                String fieldName = index == attributeNames.size() - 1 ? null : attributeNames.get(index);

                // The clone becomes the current entry before the mask is rebuilt from it.
                WorkSpaceLogicController.updateCurrentEntry(detailViewLevelFragment, currentEntry);

                CommandLogicController cll = CommandLogicController.getINSTANCE();
                // The computed field name takes the last constructor argument, the position where
                // MergeEntryEvent passes null.
                MaskDataInitCommand mdic = new MaskDataInitCommand(detailViewLevelFragment, currentEntry, FieldChangeReason.PROGRAMMATIC_CHANGE, detailViewLevelFragment.mMask, fieldName);
                cll.createCommandChain(detailViewLevelFragment.getRetainedVO().mRetainedFragment, mdic);
            }
        }
    };


    /**
     * Default for the constants. Every constant in this enum overrides it, so the empty body runs
     * only for a constant added without an override.
     */
    public void handleEvent(DetailViewLevelFragment detailViewLevelFragment, Object event) {

    }
}
