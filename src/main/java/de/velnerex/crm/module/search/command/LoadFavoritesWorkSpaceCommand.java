/*
 * Same pk-list workspace load, but it opens on a chosen record: the constructor sets the selected
 * pk and fallback position after the base constructor.
 */
package de.velnerex.crm.module.search.command;

import java.util.ArrayList;

public class LoadFavoritesWorkSpaceCommand extends LoadEntriesByPksCommand {
    public LoadFavoritesWorkSpaceCommand(String entity, ArrayList<String> pks, String wsId, int selectedEntry, String selectedPk) {
        super(entity, pks, wsId);
        mSelectedEntry = selectedEntry;
        mSelectedPk = selectedPk;
    }
}
