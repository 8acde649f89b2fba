/*
 * Carries out client update tasks, such as those sent by the infoboard, by turning each one into
 * UI work on the main fragment. handleClientUpdateTask walks the list and dispatches each task by
 * its concrete type to a handler. Opening an entity, creating a new entry and running a saved
 * search all end in an OpenWorkSpaceListLevelContainerCommand placed in a command chain, while
 * opening a task list goes to TaskListObservable. When an entity cannot be shown or created,
 * showInfoMessage posts an info notification instead. Search definitions are fetched by
 * getSearchData with a blocking HTTPS request.
 */
package de.velnerex.crm.module.infoboard;

import android.content.Context;
import android.util.Log;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.rest.RestUtilities;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.core.persistence.controller.RelationMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.parcelable.AbstractClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.ExecuteSearchClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.NewEntityClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.OpenEntityClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.OpenTaskListClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.RefreshEntityClientUpdateTaskParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class ClientUpdateTaskHandler {

    /**
     * Tasks are handled one at a time in list order, and only the first matching instanceof branch
     * runs for each. Every handler checks its own preconditions and either returns quietly or
     * shows an info message, so one task's outcome does not stop the next. The list itself must
     * not be null.
     */
    public static void handleClientUpdateTask(List<AbstractClientUpdateTaskParcelable> clientUpdateTaskList,
            Context context,
            RetainedFragment retainedFragment) {

        for (AbstractClientUpdateTaskParcelable clientUpdateTask : clientUpdateTaskList) {
            if (clientUpdateTask instanceof OpenTaskListClientUpdateTaskParcelable) {
                handleOpenTaskListClientUpdateTask((OpenTaskListClientUpdateTaskParcelable)clientUpdateTask, context);
            }
            else if (clientUpdateTask instanceof OpenEntityClientUpdateTaskParcelable) {
                handleOpenEntityClientUpdateTask((OpenEntityClientUpdateTaskParcelable)clientUpdateTask, context, retainedFragment);
            }
            else if (clientUpdateTask instanceof NewEntityClientUpdateTaskParcelable) {
                handleNewEntityClientUpdateTask((NewEntityClientUpdateTaskParcelable)clientUpdateTask, context, retainedFragment);
            }
            else if (clientUpdateTask instanceof ExecuteSearchClientUpdateTaskParcelable) {
                handleExecuteSearchClientUpdateTask((ExecuteSearchClientUpdateTaskParcelable)clientUpdateTask, context, retainedFragment);
            }
            else if (clientUpdateTask instanceof RefreshEntityClientUpdateTaskParcelable) {

            }
        }
    }

    /**
     * Does nothing without a context. The app settings are read as the JSON string stored under
     * "AppSettings", with an empty string as default, and their showCtiCalls flag is passed on
     * together with the task's list type.
     */
    private static void handleOpenTaskListClientUpdateTask(OpenTaskListClientUpdateTaskParcelable openTaskListClientUpdateTask, Context context) {

        if (context != null) {
            final String          parcelableAsJsonString = PersistenceLogicController.getString(context, "AppSettings", "");
            AppSettingsParcelable parcelable             = ObjectMapperHelper.INSTANCE.getMappedParcelable(parcelableAsJsonString, AppSettingsParcelable.class);

            TaskListObservable.getInstance().openTaskList(openTaskListClientUpdateTask.taskListType, parcelable.showCtiCalls);
        }
    }

    private static void handleOpenEntityClientUpdateTask(OpenEntityClientUpdateTaskParcelable openEntityClientUpdateTask,
            Context context,
            RetainedFragment retainedFragment) {

        // Needs a retained fragment; its target fragment is taken as the main fragment in which
        // the new level container opens.
        if (retainedFragment != null) {
            String          entity           = openEntityClientUpdateTask.entity;
            CursorMainFragment mainFragment      = (CursorMainFragment)retainedFragment.getTargetFragment();

            // An unavailable entity only produces an info message keyed by the main fragment's tag
            // and nothing is opened; without a main fragment even the message is skipped.
            boolean entityAvailable = EntityMetaDataLogicController.isAvailable(entity, retainedFragment);
            if (! entityAvailable) {
                // show info message
                String infoMsg = context.getString(R.string.entity_notAvailable, entity);

                if (mainFragment != null) {
                    showInfoMessage(infoMsg, mainFragment.getTag());
                }
            }
            else {
                SingleEntryWorkSpaceResolverParcelable contextWorkSpaceResolver = new SingleEntryWorkSpaceResolverParcelable();

                // build context work space resolver (SingleEntryWorkSpaceResolver)
                contextWorkSpaceResolver.mEntity = entity;
                contextWorkSpaceResolver.mPks    = openEntityClientUpdateTask.pks;

                // One primary key opens a single-entry work space and any other count a list: pks
                // of size 1 gives true, size 3 gives false. The list always starts at menu index
                // 0.
                boolean isSingleEntryWorkSpace = contextWorkSpaceResolver.mPks.size() == 1;
                int     selectedMenuIndex      = 0;

                // resolve metaData entity
                EntityMetaDataParcelable emd = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, entity);

                // build work space list per load command and send as parcelable
                List<AbstractCommand> commandList = new ArrayList();

                // Falls back to the raw entity name when no metadata is found, so an entity
                // "Contact" without metadata is shown as "Contact".
                String displayName = (emd != null) ? emd.displayName : entity;
                commandList.add(new OpenWorkSpaceListLevelContainerCommand(entity, displayName, selectedMenuIndex, isSingleEntryWorkSpace, contextWorkSpaceResolver, null, mainFragment));

                // The single command is run through the retained fragment's command logic
                // controller as a new chain.
                retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);
            }
        }
    }

    /**
     * Does nothing unless both context and retained fragment are given. Checks run in a fixed
     * order: main fragment present, entity available, entity creatable with its relation
     * available, editable fields present, and not a dependent entry. The first failing check ends
     * the task, with an info message for every case except the missing main fragment.
     */
    private static void handleNewEntityClientUpdateTask(NewEntityClientUpdateTaskParcelable newEntityClientUpdateTask, Context context, RetainedFragment retainedFragment) {
        if ((context != null) && (retainedFragment != null)) {
            // collect data: entity, relation availability (if a relation is given), mainFragment
            String          entity             = newEntityClientUpdateTask.entity;
            String          relation           = newEntityClientUpdateTask.relation;
            boolean         isRelationAvailable = true;
            // An empty relation counts as available, so then creatability alone decides; a
            // relation that is given but unavailable leads to the not-creatable message.
            if (! Utilities.isEmpty(relation)) {
                isRelationAvailable = RelationMetaDataLogicController.isRelationAvailable(relation);
            }

            CursorMainFragment mainFragment    = (CursorMainFragment)retainedFragment.getTargetFragment();
            if (mainFragment == null) {
                // if the mainFragment is null check from startup - it can happen, and don't care about it then
                return;
            }

            // check if entity is available
            boolean entityAvailable = EntityMetaDataLogicController.isAvailable(entity, retainedFragment);
            if (! entityAvailable) {
                String infoMsg = context.getString(R.string.entity_notAvailable, entity);
                showInfoMessage(infoMsg, mainFragment.getTag());
            }
            // check if creation of new entity is allowed
            else if (EntityMetaDataLogicController.isEmdCreatable(entity) && isRelationAvailable) {
                // check if editable fields are available - without any editable fields it won't be possible to create an entry
                boolean hasEditableFields = AttributeMetaDataLogicController.hasEditableFields(entity);
                if (! hasEditableFields) {
                    String infoMsg = context.getString(R.string.entity_editableFieldsMissing, entity);
                    showInfoMessage(infoMsg, mainFragment.getTag());
                }
                else if (! Utilities.isEmpty(relation) && ! Utilities.isEmpty(newEntityClientUpdateTask.masterPk)) {
                    String infoMsg = context.getString(R.string.bpmEndInNewEntry_dependent_message);
                    showInfoMessage(infoMsg, mainFragment.getTag());
                }
                else {
                    // The retained state comes from the current level fragment of the current
                    // level container, so both pager adapters must have a current fragment at this
                    // point.
                    AbstractLevelFragment.RetainedVO retainedVO    = mainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment().getRetainedVO();
                    // The container from the task is changed in place: its value under "Pk." plus
                    // the entity name, e.g. "Pk.Contact" for entity "Contact", is removed before
                    // the work space is built.
                    AttributeContainerParcelable     attrContainer = newEntityClientUpdateTask.container;

                    // remove the value for the entity field "pk"
                    attrContainer.values.remove("Pk." + entity);
                    // A container without a pk gets a temporary one made of "tmpPrimaryKey_" and a
                    // random UUID, so each new entry carries a distinct key.
                    if (Utilities.isEmpty(attrContainer.pk)) {
                        // generate "temp" primary key
                        attrContainer.pk = "tmpPrimaryKey_" + UUID.randomUUID().toString();
                    }

                    // resolve metaData entity
                    EntityMetaDataParcelable emd = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, entity);

                    // create a single work space from the AttributeContainer
                    WorkSpaceTableModelParcelable workSpaceTableModel = WorkSpaceLogicController.createSingleWorkSpace(entity, attrContainer, retainedVO, retainedFragment);
                    // The new entry opens as a single-entry work space at menu index 0, using the
                    // context resolver that createSingleWorkSpace built from the container.
                    retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new OpenWorkSpaceListLevelContainerCommand(entity, emd.displayName, 0, true, workSpaceTableModel.mContextWorkSpaceResolver, null, mainFragment));
                }
            }
            else {
                String infoMsg = context.getString(R.string.entity_notCreateable, entity);
                showInfoMessage(infoMsg, mainFragment.getTag());
            }
        }
    }

    /**
     * Builds an info-level ValidVO marked as a user change, wraps it with the message in a
     * notification event addressed to infoSenderKey, and hands it to DefaultObservable for
     * display. The notification key "OpenEntityNotAvailable" is the same for every caller,
     * including the new-entry checks.
     */
    public static void showInfoMessage(String message, String infoSenderKey) {
        ValidVO vo = new ValidVO();
        vo.mIsUserChange = true;
        vo.status        = ValidVO.STATUS.INFO;

        NotificationMessageEvent event = new NotificationMessageEvent(vo, new InfoNotificationMessage(message, "OpenEntityNotAvailable"), infoSenderKey, "", true);
        DefaultObservable.getInstance().handleNotificationMessage(event);
    }

    /**
     * Loads the saved search by its plain key, wraps it in an extended search resolver configured
     * for ID fields, and opens its results through the shared CommandLogicController instance.
     */
    private static void handleExecuteSearchClientUpdateTask(ExecuteSearchClientUpdateTaskParcelable executeSearchClientUpdateTaskParcelable,
            Context context,
            RetainedFragment retainedFragment) {

        // The search definition is fetched synchronously by its plain key; a failed request
        // returns null and the task is then dropped.
        SearchParcelable searchParcelable = getSearchData(executeSearchClientUpdateTaskParcelable.plainkey, context);
        if (searchParcelable == null) {
            return;
        }

        // create the contextWorkSpaceResolver - use ID_FIELDS as field config
        ExtendedSearchWorkSpaceResolverParcelable contextWorkSpaceResolver = new ExtendedSearchWorkSpaceResolverParcelable(ResultConfigParcelable.FieldConfigType.ID_FIELDS, searchParcelable, true);

        // create the workSpaceTableModel
        WorkSpaceTableModelParcelable workSpaceTableModelParcelable = new WorkSpaceTableModelParcelable();
        workSpaceTableModelParcelable.drawableId = searchParcelable.getEntityName();
        workSpaceTableModelParcelable.displayName = searchParcelable.getDisplay();
        workSpaceTableModelParcelable.selectedIndex = 0;

        CursorMainFragment mainFragment = (CursorMainFragment)retainedFragment.getTargetFragment();
        // The fragment tag is the main fragment's current tag index, which is then advanced: an
        // index of 3 yields tag "3" and leaves 4 for the next fragment.
        workSpaceTableModelParcelable.fragmentTag = String.valueOf(mainFragment.mFragmentTagIndex++);
        workSpaceTableModelParcelable.entity = searchParcelable.entity;

        workSpaceTableModelParcelable.mContextWorkSpaceResolver = contextWorkSpaceResolver;

        // build work space list per load command and send as parcelable
        OpenWorkSpaceListLevelContainerCommand openCommand = new OpenWorkSpaceListLevelContainerCommand(searchParcelable.getEntityName(),
                searchParcelable.getDisplay(),
                0,
                false,
                contextWorkSpaceResolver,
                null,
                mainFragment);

        CommandLogicController.getINSTANCE().createCommandChain(retainedFragment, openCommand);
    }

    /**
     * Performs a blocking HTTPS request to the mobile server's search/v1/search/ path. The key is
     * URL-encoded as UTF-8 and plus signs are then turned into %20, because URLEncoder encodes
     * spaces the form way: "My leads" becomes "My%20leads", while a literal plus was already
     * encoded as %2B and is not touched. An IOException is logged and yields null, and a created
     * connection is disconnected in every case.
     */
    private static SearchParcelable getSearchData(String plainKey, Context context) {

        HttpsURLConnection conn = null;
        try {
            String url = ConnectionSettings.getMobileServerUrl(context) + "search/v1/search/"+URLEncoder.encode(plainKey, "UTF-8").replace("+", "%20");

            conn = ConnectionSettings.createSynchronousCall(url, context);

            conn.connect();

            String jsonString = RestUtilities.convertStream(conn, conn.getInputStream());

            SearchParcelable searchParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(jsonString, SearchParcelable.class);

            return searchParcelable;
        }
        catch (IOException e) {
            android.util.Log.e(ClientUpdateTaskHandler.class.getName(), e.getMessage(), e);
            return null;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
