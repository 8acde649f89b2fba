/*
 * Opens the MyCrm level fragment and then fills it. The fragment is built with app settings mapped
 * from the JSON persisted under "AppSettings", with "" as the fallback when nothing is stored.
 * Only when the base class reports success does it chain a non-login LoadMyCrmCommand, so the
 * fragment exists before its content arrives.
 */
package de.velnerex.crm.module.mycrm.command;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.mycrm.MyCrmLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class OpenMyCrmLevelContainerCommand extends AbstractOpenLevelContainerCommand<MyCrmLevelFragment> {
	@Override
	protected MyCrmLevelFragment getLevelFragment(CursorMainFragment pRetainedFragment) {
		AppSettingsParcelable lAppSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(mContext, "AppSettings", ""), AppSettingsParcelable.class);
		// Post-increment gives this fragment the current tag index and advances the shared
		// counter, so the next fragment gets a different tag.
		return MyCrmLevelFragment.newInstance(pRetainedFragment.mFragmentTagIndex++, lAppSettings);
	}

	@Override
	protected boolean handleResultInUI() {
		boolean lResult = super.handleResultInUI();
		if (lResult){
			CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment, new LoadMyCrmCommand(false));
		}
		return lResult;
	}
}
