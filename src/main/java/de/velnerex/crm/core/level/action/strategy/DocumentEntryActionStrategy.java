/*
 * Builds the floating-action-button list for document entries. It first takes the parent
 * strategy's list, then appends an open-document action when the stored app settings enable
 * document downloads. The action is appended even when the parent returned early with only the
 * open-original action.
 */
package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.OpenDocAction;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.List;

public class DocumentEntryActionStrategy extends DefaultEntryActionStrategy {


    /**
     * Constructor
     *
     * @param delegate the current delegate
     */
    public DocumentEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }


    /**
     * OpenDocAction is checked:
     * If document is downloadable,
     * then the button is added to its list, otherwise omitted.
     *
     * @return List all executable actions of FBA.
     */
    @Override
    public List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineWsp) {
        List<IButtonAction> actions = super.resolveLevelFragmentFABs(isOfflineWsp);

        // The app settings are read as a serialized string under the key "AppSettings" and mapped
        // to AppSettingsParcelable anew on every call.
        String appSettingsData = PersistenceLogicController.getString(mDelegate.getDelegateContext().getContext(), "AppSettings", "");
        AppSettingsParcelable appSettingsParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(appSettingsData, AppSettingsParcelable.class);

        if (appSettingsParcelable.documentDownloadEnabled) {
            OpenDocAction openDocAction = new OpenDocAction(mDelegate);
            // In an offline workspace the action is added only if it reports itself available
            // offline; in an online workspace it is always added.
            if (!isOfflineWsp || openDocAction.isAvailableOffline()) {
                actions.add(openDocAction);
            }
        }
        return actions;
    }

}
