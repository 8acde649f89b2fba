/*
 * Enumerates task kinds, each flagged for whether the static list helpers expose it, and
 * optionally holding a list of member kinds that make it a group. resolveActions builds the
 * actions offered for a task of that kind and passes every candidate through addAction, which
 * drops actions that cannot run on the current selection. The base version picks one open action
 * by BPMN, job or other kind, and several constants override it with their own list.
 * getStringValues, getDisplayNames and getDrawables walk values() in declaration order under one
 * shared condition, so their results line up by index; resolveFilteredTasks narrows a task list by
 * a chosen kind name.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.action.BpmnTaskClaimAction;
import de.velnerex.crm.module.bpm.action.BpmnTaskClaimAndEditAction;
import de.velnerex.crm.module.bpm.action.BpmnTaskOpenAction;
import de.velnerex.crm.module.bpm.action.JobsNotAvailableAction;
import de.velnerex.crm.module.bpm.action.LaterTaskRemindActivityAction;
import de.velnerex.crm.module.bpm.action.MakeCtiCallTaskAction;
import de.velnerex.crm.module.bpm.action.MarkAsDoneNotificationTaskAction;
import de.velnerex.crm.module.bpm.action.MarkAsDoneTaskAction;
import de.velnerex.crm.module.bpm.action.MarkReadUnreadTaskAction;
import de.velnerex.crm.module.bpm.action.OpenTaskEntityAction;
import de.velnerex.crm.module.bpm.action.RemoveTaskAction;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum TaskType {
    BPMN_USER(false),
    /**
     * Starts from the base list, which holds BpmnTaskOpenAction because the name begins with BPMN,
     * then appends claim and claim-and-edit. Neither allows in-type multi selection, so on a multi
     * selection addAction keeps them only if their general multi-selection mode is on.
     */
    BPMN_CANDIDATE(false) {
        @Override
        public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
            List<AbstractEntryAction> actions = super.resolveActions(delegate, allowInTypeMultiSelection);
            addAction(delegate, allowInTypeMultiSelection, actions, new BpmnTaskClaimAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, actions, new BpmnTaskClaimAndEditAction(delegate));
            return actions;
        }
    },
    BPMN_GROUP(false),
    BPMN_UNASSIGNED(false),
    GROUPED_NOTIFICATION(false),
    SERIAL_MASSDATA_ERROR(false),
    SERIAL_MASSDATA(false),
    SERIAL_SINGLE_ERROR(false),
    SERIAL_SINGLE(false),
    SERIAL_MAIL_ERROR(false),
    SERIAL_MAIL(false),
    EXCEL_EXPORT_ERROR(false),
    EXCEL_EXPORT(false),
    REPORT_ERROR(false),
    REPORT(false),
    CSV_ERROR(false),
    CSV(false),
    GROUPWARE_IMPORT(false),
    CLIENT_UPDATE(false),
    ALL(true),
    /**
     * Replaces the base list rather than extending it, and the open action is told the entity is
     * an Activity.
     */
    REMIND_ACTIVITY(true) {
        @Override
        public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
            List<AbstractEntryAction> list = new ArrayList<>();
            addAction(delegate, allowInTypeMultiSelection, list, new OpenTaskEntityAction(delegate, "Activity"));
            addAction(delegate, allowInTypeMultiSelection, list, new MarkAsDoneTaskAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, list, new LaterTaskRemindActivityAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, list, new MarkReadUnreadTaskAction(delegate));
            return list;
        }
    },
    NOTIFICATION(true) {
        @Override
        public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
            List<AbstractEntryAction> list = new ArrayList<>();
            addAction(delegate, allowInTypeMultiSelection, list, new OpenTaskEntityAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, list, new MarkReadUnreadTaskAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, list, new MarkAsDoneNotificationTaskAction(delegate));
            return list;
        }
    },
    /**
     * Group constants: the listed members become mFilter. Members must be declared above, because
     * a constant's arguments may only name constants that are already initialized.
     */
    BPMN(true, BPMN_USER, BPMN_GROUP, BPMN_CANDIDATE, BPMN_UNASSIGNED),
    /**
     * isJobs tests membership in this list, so GROUPED_NOTIFICATION and CLIENT_UPDATE, which are
     * not listed, fall to the generic open action in the base resolveActions.
     */
    JOBS(true, REPORT, REPORT_ERROR,  SERIAL_MASSDATA, SERIAL_MASSDATA_ERROR, SERIAL_SINGLE, SERIAL_SINGLE_ERROR, SERIAL_MAIL, SERIAL_MAIL_ERROR, EXCEL_EXPORT, EXCEL_EXPORT_ERROR, GROUPWARE_IMPORT, CSV, CSV_ERROR),
    NEWS(true) {
        @Override
        public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
            List<AbstractEntryAction> list = new ArrayList<>();
            addAction(delegate, allowInTypeMultiSelection, list, new OpenTaskEntityAction(delegate, "News"));
            addAction(delegate, allowInTypeMultiSelection, list, new MarkReadUnreadTaskAction(delegate));
            return list;
        }
    },
    CTI_CALL(true) {
        @Override
        public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
            List<AbstractEntryAction> list = new ArrayList<>();
            addAction(delegate, allowInTypeMultiSelection, list, new MakeCtiCallTaskAction(delegate));
            addAction(delegate, allowInTypeMultiSelection, list, new RemoveTaskAction(delegate));
            return list;
        }
    };

    /**
     * True for the kinds that the three static list helpers return.
     */
    private boolean mIsTypeForNotification;
    /**
     * Member kinds of a group constant; empty for every other constant, which resolveFilteredTasks
     * reads as match by own name.
     */
    private List<TaskType> mFilter;

    TaskType(boolean isTypeForNotification, TaskType... filter) {
        mIsTypeForNotification = isTypeForNotification;
        // With no members the varargs array is empty, which gives an empty fixed-size list.
        final List<TaskType> filterList = Arrays.asList(filter);
        mFilter = filterList;
    }

    /**
     * Yields the constant name itself, not a resource id.
     */
    public String getDrawableRes() {
        return name();
    }

    /**
     * Looks the string up by name, so each kind needs a resource called taskList_ plus its name,
     * e.g. taskList_NEWS; getIdentifier returns 0 when none exists.
     */
    @StringRes
    public int getDisplayName(final Context context) {
        Resources resources = context.getResources();
        return resources.getIdentifier("taskList_" + name(), "string", context.getPackageName());
    }

    /**
     * Prefix test: true for BPMN and the four BPMN_ kinds, and for any later constant whose name
     * starts with BPMN.
     */
    public boolean isBpmn() {
        return this.name().startsWith(BPMN.name());
    }

    /**
     * JOBS is not in its own list, so JOBS.isJobs() is false.
     */
    public boolean isJobs() {
        return JOBS.mFilter.contains(this);
    }

    /**
     * With a null delegate or exactly one selected entry, every action is kept; with zero or
     * several, only actions with multi-selection mode, or with in-type multi selection when the
     * caller allows it. Example: with three entries selected, MarkReadUnreadTaskAction
     * (multi-selection mode true) is kept, while MarkAsDoneTaskAction is kept only if
     * allowInTypeMultiSelection is true or its own multi-selection mode is on.
     */
    private static void addAction(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection, List<AbstractEntryAction> list, TaskListAction action) {
        if (delegate == null || delegate.getSelectedEntries().size() == 1) {
            list.add(action);
        } else if (action.hasMultiSelectionMode() || (allowInTypeMultiSelection && action.hasInTypeMultiSelectionMode())) {
            list.add(action);
        }
    }

    /**
     * BPMN is tested before jobs; a kind that is neither, JOBS included, gets the generic open
     * action. Overriding constants either extend this list through super or build their own.
     */
    public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean allowInTypeMultiSelection) {
        List<AbstractEntryAction> list = new ArrayList<>();
        if (isBpmn()) {
            addAction(delegate, allowInTypeMultiSelection, list, new BpmnTaskOpenAction(delegate));
        } else if (isJobs()) {
            addAction(delegate, allowInTypeMultiSelection, list, new JobsNotAvailableAction(delegate));
        } else {
            addAction(delegate, allowInTypeMultiSelection, list, new OpenTaskEntityAction(delegate));
        }
        return list;
    }

    /**
     * Declaration order fixes the output: disconnected gives ALL, REMIND_ACTIVITY, NOTIFICATION,
     * BPMN, JOBS, NEWS; connected appends CTI_CALL as the seventh entry.
     */
    public static List<String> getStringValues(boolean isRemoteOrVpnConnected) {
        final List<String> resultList = new ArrayList<>();
        for (final TaskType type : values()) {
            if (type.mIsTypeForNotification && (isRemoteOrVpnConnected || CTI_CALL != type)) {
                resultList.add(type.name());
            }
        }
        return resultList;
    }

    /**
     * Same filter and order as getStringValues, so index i names the same kind; context.getString
     * throws if a flagged kind lacks its taskList_ string.
     */
    public static List<String> getDisplayNames(final Context context, boolean isRemoteOrVpnConnected) {
        final List<String> resultList = new ArrayList<>();
        for (final TaskType type : values()) {
            if (type.mIsTypeForNotification && (isRemoteOrVpnConnected || CTI_CALL != type)) {
                resultList.add(context.getString(type.getDisplayName(context)));
            }
        }
        return resultList;
    }

    /**
     * Same filter and order again, returning the constant names from getDrawableRes.
     */
    public static List<String> getDrawables(boolean isRemoteOrVpnConnected) {
        final List<String> resultList = new ArrayList<>();
        for (final TaskType type : values()){
            if (type.mIsTypeForNotification && (isRemoteOrVpnConnected || CTI_CALL != type)) {
                resultList.add(type.getDrawableRes());
            }
        }
        return resultList;
    }

    /**
     * A group name keeps tasks whose kind is a member, so BPMN keeps BPMN_USER, BPMN_GROUP,
     * BPMN_CANDIDATE and BPMN_UNASSIGNED tasks. A name with no members keeps tasks of exactly that
     * kind, e.g. NEWS keeps only NEWS tasks. The input order is preserved.
     */
    public static ArrayList<TaskListItemParcelable> resolveFilteredTasks(String selectedFilterName, List<TaskListItemParcelable> taskList) {
        ArrayList<TaskListItemParcelable> filteredList = new ArrayList<>();
        for (TaskListItemParcelable task : taskList) {
            // valueOf throws IllegalArgumentException for an unknown name, but only once the loop
            // runs, so an empty task list returns empty without the name being checked.
            List<TaskType> filter = valueOf(selectedFilterName).getFilter();
            if (filter.isEmpty() && selectedFilterName.equals(task.taskType.name())) {
                filteredList.add(task);
            } else if (filter.contains(task.taskType)) {
                filteredList.add(task);
            }
        }
        return filteredList;
    }

    /**
     * Returns the stored list itself; because it comes from Arrays.asList, it rejects add and
     * remove.
     */
    public List<TaskType> getFilter() {
        return mFilter;
    }

}
