/*
 * Builds the classic cockpit level fragment for the cursor's next tag index. It reads the stored
 * app settings, then resolves entity metadata for the entity named in the settings' default
 * cockpit search while a database transaction is open. It passes both to the fragment factory. The
 * fragment is supplied through the getLevelFragment override of the generic open-level command.
 */
package de.velnerex.crm.module.cockpit.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.cockpit.CockpitClassicLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class OpenCockpitClassicLevelContainerCommand extends AbstractOpenLevelContainerCommand<CockpitClassicLevelFragment> {

    @Override
    protected CockpitClassicLevelFragment getLevelFragment(CursorMainFragment pCursorMainFragment) {

        // The transaction stays open only for the metadata lookup and is closed right after it,
        // before the fragment is created.
        SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();

        String appSettingsString = PersistenceLogicController.getString(mContext, "AppSettings", "");
        // The settings are kept as one serialized string under the "AppSettings" key and mapped
        // back into an AppSettingsParcelable here.
        AppSettingsParcelable mAppSettingsParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(appSettingsString, AppSettingsParcelable.class);


        // The entity whose metadata is loaded comes from the settings, not from the cursor
        // fragment.
        EntityMetaDataParcelable mEntityMetaDataParcelable = EntityMetaDataLogicController.resolveEntityMetaData(pCursorMainFragment.mRetainedFragment, mAppSettingsParcelable.defaultCockpitSearch.entity);

        DatabaseManager.getInstance().closeTransaction(database);

        // Post-increment gives the fragment the current tag index and moves the cursor's counter
        // on, so the next level gets a distinct index; for example, index 4 is used and the
        // counter becomes 5.
        return CockpitClassicLevelFragment.newInstance(pCursorMainFragment.mFragmentTagIndex++, mEntityMetaDataParcelable, mAppSettingsParcelable);
    }

}
