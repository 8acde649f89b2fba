/*
 * Persists a workspace across several tables: its own WORKSPACE row, its attribute containers
 * (drafts separately), one rWSPAC link row per container and a display-name row per container and
 * workspace. Writes store the workspace row first and then, for each element, the container, its
 * link and its display name. Reads restore the element list from the links in orderCol order and
 * overlay the stored display names. Deletes clear the dependent rows and the listed containers
 * only after the workspace row itself is gone.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkspaceDependencyParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

public class WorkSpaceDataBaseStrategy extends DefaultDataBaseStrategy<WorkSpaceParcelable> {

    private WorkSpaceDataBaseStrategy() {
        super();
    }

    public static synchronized WorkSpaceDataBaseStrategy getInstance() {
        if (INSTANCE == null)
            INSTANCE = new WorkSpaceDataBaseStrategy();
        return INSTANCE;
    }

    public static WorkSpaceDataBaseStrategy INSTANCE;

    @Override
    public long insertOrUpdateEntry(SQLiteDatabase db, WorkSpaceParcelable entry) {
        // The workspace row is written first; the returned value is only this row's result, and
        // the outcomes of the child writes below are not folded into it.
        long result = super.insertOrUpdateEntry(db, entry);

        // A null element list skips every child write, leaving existing containers, links and
        // display names untouched.
        if (entry.elements != null) {
            for (AttributeContainerParcelable ac : entry.elements) {
                // Drafts go to their own strategy and table; every other element goes to the
                // general attribute container table.
                if (ac instanceof DraftParcelable)
                    DraftDataBaseStrategy.getInstance().insertOrUpdateEntry(db, (DraftParcelable) ac);
                else
                    AttributeContainerDataBaseStrategy.getInstance().insertOrUpdateEntry(db, ac);

                // One link row per element ties the container's key to this workspace id; no order
                // is set on it here.
                RelationWspAcParcelable rel = new RelationWspAcParcelable();
                rel.acPk = ac.pk;
                rel.wspId = entry.metaData.id;
                // A result of -1 is taken as a failed write, so the order is only adjusted for a
                // link that was stored.
                if (RelationWspAcDataBaseStrategy.getInstance().insertOrUpdateEntry(db, rel) != -1)
                    WorkSpaceLogicController.updateRelationOrder(rel);

                /*Update of the display name of the single acs, which has to be displayed in the list*/
                AttributeContainerDisplayNameParcelable acDisplayName = new AttributeContainerDisplayNameParcelable();
                acDisplayName.acPk = ac.pk;
                acDisplayName.wspId = entry.metaData.id;
                acDisplayName.displayName = ac.displayName;

                // Each row carries both the container key and the workspace id, and
                // setACsDisplayName reads them back filtered by that workspace id.
                AttributeContainerDisplayNameDataBaseStrategy.getInstance().insertOrUpdateEntry(db, acDisplayName);
            }
        }
        return result;
    }

    @Override
    public WorkSpaceParcelable readSingleEntry(SQLiteDatabase db, Predicate predicate) {
        WorkSpaceParcelable workspace = super.readSingleEntry(db, predicate);

        // A missing workspace returns null before any dependent query runs.
        if (workspace == null)
            return null;

        // Whatever elements the row mapping produced are replaced by the containers linked in
        // rWSPAC, in link order.
        workspace.elements = doOrderACs(db, workspace);

        // An empty list skips the display-name query, since there is nothing to rename.
        if (workspace.elements != null && workspace.elements.size() > 0)
            setACsDisplayName(db, workspace);

        return workspace;
    }

    @Override
    public ArrayList<WorkSpaceParcelable> readEntries(SQLiteDatabase db, Predicate predicate) {
        // Each workspace read here costs three further queries (links, containers, display names),
        // or two when it has no elements.
        ArrayList<WorkSpaceParcelable> workSpaces = super.readEntries(db, predicate);

        /*Dependent data (link tables, dependent objects) is read after the workspaces themselves*/
        for (WorkSpaceParcelable wsp : workSpaces) {
            wsp.elements = doOrderACs(db, wsp);

            if (wsp.elements != null && wsp.elements.size() > 0)
                setACsDisplayName(db, wsp);
        }
        return workSpaces;
    }

    /* In the readOperation, dependent DisplayName of the result has to be hand in as displayName of the AttributeContainer*/
    private void setACsDisplayName(SQLiteDatabase db, WorkSpaceParcelable wsp) {
        // All display-name rows for this workspace are loaded once and matched in memory; for each
        // container the first row with the same key wins, a container without a row keeps its
        // current display name, and every container key must be non-null because equals is called
        // on it.
        Condition cond = new Condition("wspID", wsp.metaData.id);
        Predicate pred = new Predicate(cond);

        ArrayList<AttributeContainerDisplayNameParcelable> acDisplayNames = AttributeContainerDisplayNameDataBaseStrategy
                .getInstance().readEntries(db, pred);

        for (AttributeContainerParcelable ac : wsp.elements) {
            for (AttributeContainerDisplayNameParcelable adn : acDisplayNames) {
                if (ac.pk.equals(adn.acPk)) {
                    ac.displayName = adn.displayName;
                    break;
                }
            }
        }
    }

    /**
     * Builds the ordered element list in two queries: the link rows sorted by orderCol, then every
     * container whose PK appears in those links. The containers are then emitted in link order;
     * for example links ordered c2, c1 with containers read as c1, c2 give elements c2, c1. A link
     * whose container was not found is dropped, and a container key linked twice is added twice.
     */
    private ArrayList<AttributeContainerParcelable> doOrderACs(SQLiteDatabase db, WorkSpaceParcelable wsp) {
        // quotes are doubled so the id stays a single SQL string literal
        String escapedId = String.valueOf(wsp.metaData.id).replace("'", "''");
        // With an id of a'b the clause becomes wspID='a''b'; a null id turns into the text null
        // through String.valueOf.
        String sql = "Select * from rWSPAC where wspID='" + escapedId + "' ORDER BY orderCol";

        Cursor c = db.rawQuery(sql, null);
        ArrayList<RelationWspAcParcelable> relations = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                relations.add(RelationWspAcDataBaseStrategy.getInstance().createDataBaseObject(db, c));
            }while (c.moveToNext());
        }
        c.close();

        Predicate pred = new Predicate();
        // The subquery reuses the escaped id so only containers linked to this workspace are
        // fetched.
        pred.setPlainSql("PK in (Select acPK from rWSPAC where wspID='" + escapedId + "')");

        // The workspace with id Drafts_WorkSpace reads its containers from the draft table; every
        // other workspace reads general attribute containers.
        ArrayList<? extends AttributeContainerParcelable> acs = "Drafts_WorkSpace".equals(wsp.metaData.id) ?
                DraftDataBaseStrategy.getInstance().readEntries(db, pred) :
                AttributeContainerDataBaseStrategy.getInstance().readEntries(db, pred);

        // The list is assigned to the workspace here and also returned; callers assign the same
        // list again.
        wsp.elements = new ArrayList<>();
        for (RelationWspAcParcelable relation : relations) {
            for (Object genericVar : acs) {
                if (genericVar instanceof DraftParcelable) {
                    DraftParcelable ac = (DraftParcelable) genericVar;

                    if (ac.pk.equals(relation.acPk))
                        wsp.elements.add(ac);
                } else if (genericVar instanceof AttributeContainerParcelable) {
                    AttributeContainerParcelable ac = (AttributeContainerParcelable) genericVar;

                    if (ac.pk.equals(relation.acPk))
                        wsp.elements.add(ac);
                }
            }
        }
        return wsp.elements;
    }

    @Override
    public int deleteEntries(SQLiteDatabase db, WorkSpaceParcelable mainEntry, Predicate predicate) {
        int deleteCount = super.deleteEntries(db, mainEntry, predicate);

        // Dependent rows are removed only when the workspace delete reported at least one row.
        if (deleteCount > 0) {
            // Link and display-name rows are selected by mainEntry's id, not by the predicate, so
            // mainEntry must describe the workspace the predicate deletes.
            Condition cond = new Condition("wspID", mainEntry.metaData.id);
            Predicate pred = new Predicate(cond);
            AttributeContainerDisplayNameDataBaseStrategy.getInstance().deleteEntries(db, null, pred);

            cond = new Condition("wspID", mainEntry.metaData.id);
            pred = new Predicate(cond);
            RelationWspAcDataBaseStrategy.getInstance().deleteEntries(db, null, pred);

            // Each listed container is deleted by its PK through the matching strategy;
            // mainEntry.elements has to be non-null here, and containers present in the database
            // but absent from this list are left in place.
            for (AttributeContainerParcelable ac : mainEntry.elements) {
                cond = new Condition("PK", ac.pk);
                pred = new Predicate(cond);
                if (ac instanceof DraftParcelable)
                    DraftDataBaseStrategy.getInstance().deleteEntries(db, (DraftParcelable) ac, pred);
                else
                    AttributeContainerDataBaseStrategy.getInstance().deleteEntries(db, ac, pred);
            }
        }
        return deleteCount;
    }

    @Override
    public ContentValues getContentValues(WorkSpaceParcelable entry) {
        ContentValues values = new ContentValues();
        values.put("ID", entry.metaData.id);
        values.put("ENTITYNAME", entry.metaData.entity);
        values.put("INSERT_ALLOWED", entry.metaData.insertAllowed);
        values.put("REMOVE_ALLOWED", entry.metaData.removeAllowed);
        values.put("LINKABLE", entry.metaData.linkable);
        values.put("ROLE_WORKSPACE", entry.metaData.roleWorkSpace);
        // Config, status and parent are stored as JSON text; createDataBaseObject maps each column
        // back to ResultConfigParcelable, StatusParcelable and WorkspaceDependencyParcelable.
        values.put("RESULT_CONFIG", ObjectMapperHelper.INSTANCE.getMappedJson(entry.config));
        values.put("STATUS", ObjectMapperHelper.INSTANCE.getMappedJson(entry.status));
        values.put("PARENT", ObjectMapperHelper.INSTANCE.getMappedJson(entry.metaData
                .parent));
        values.put("LOOKUP_PARENT_PK", entry.lookupParentPk);
        values.put("LOOKUP_RELATION", entry.lookupRelation);
        return values;
    }

    @Override
    public WorkSpaceParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        WorkSpaceParcelable object = new WorkSpaceParcelable();
        object.metaData = new WorkSpaceMetaDataParcelable();
        object.metaData.id = cursor.getString(cursor.getColumnIndex("ID"));
        object.metaData.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
        // The four permission flags are written as booleans, bound as 1 or 0, and only a stored 1
        // reads back as true.
        object.metaData.insertAllowed = cursor.getInt(cursor.getColumnIndex("INSERT_ALLOWED")) ==
                1;
        object.metaData.removeAllowed = cursor.getInt(cursor.getColumnIndex("REMOVE_ALLOWED")) ==
                1;

        String dbParcelable = cursor.getString(cursor.getColumnIndex("RESULT_CONFIG"));
        object.config = ObjectMapperHelper.INSTANCE.getMappedParcelable(dbParcelable, ResultConfigParcelable.class);
        dbParcelable = cursor.getString(cursor.getColumnIndex("STATUS"));
        object.status = ObjectMapperHelper.INSTANCE.getMappedParcelable(dbParcelable, StatusParcelable.class);
        dbParcelable = cursor.getString(cursor.getColumnIndex("PARENT"));
        object.metaData.parent = ObjectMapperHelper.INSTANCE.getMappedParcelable(dbParcelable, WorkspaceDependencyParcelable.class);
        object.metaData.linkable = cursor.getInt(cursor.getColumnIndex("LINKABLE")) == 1;
        object.metaData.roleWorkSpace = cursor.getInt(cursor.getColumnIndex("ROLE_WORKSPACE")) == 1;
        object.lookupParentPk = cursor.getString(cursor.getColumnIndex("LOOKUP_PARENT_PK"));
        object.lookupRelation = cursor.getString(cursor.getColumnIndex("LOOKUP_RELATION"));
        return object;
    }

    @Override
    public String getTableName() {
        return "WORKSPACE";
    }

}
