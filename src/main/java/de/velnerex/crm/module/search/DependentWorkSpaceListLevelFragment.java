/*
 * Lists attribute containers inside a DetailViewLevelFragment. A click runs a command chain that
 * first saves the parent's workspace and then selects the clicked entry. When offline mode is
 * switched on, containers that are also stored locally are flagged before the base class applies
 * the mode.
 */
package de.velnerex.crm.module.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.SelectEntryCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;

import java.util.ArrayList;

public class DependentWorkSpaceListLevelFragment extends AbstractContextListLevelFragment<AttributeContainerParcelable> {

    @Override
    public int handleItemClicked(RecyclerView parent, int position, View view) {
        if (getParentFragment() instanceof DetailViewLevelFragment) {
            DetailViewLevelFragment fragment = (DetailViewLevelFragment) getParentFragment();
            RetainedFragment retainedFragment = fragment.getRetainedVO().mRetainedFragment;

            // Create command container
            ArrayList commandList = new ArrayList<>();
            commandList.add(new SaveBuilderCommand(fragment, fragment.getWorkSpace(), true, true, "SELECT_ENTRY_ACTION"));
            commandList.add(new SelectEntryCommand(getRetainedVO().mRetainedFragment, parent, position));

            // Execute command container
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);
        }
        // The clicked position is returned whether or not the parent was a
        // DetailViewLevelFragment.
        return position;
    }

    @Override
    protected void setOfflineEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Each shown container's pk is compared with every locally stored container, giving
            // n×m comparisons. Matches are set to isOfflineAvailable = true, and no flag is ever
            // reset here. Disabling skips this step and goes straight to the base class.
            ArrayList<AttributeContainerParcelable> storedAttributeContainers = AttributeContainerLogicController.resolveAllFullAttributeContainer();
            if (mRecyclerView.getAdapter() instanceof DefaultSelectableListAdapter) {
                ArrayList<AttributeContainerParcelable> currentContainers = ((DefaultSelectableListAdapter<AttributeContainerParcelable, ?>) mRecyclerView.getAdapter()).getItems();
                for (AttributeContainerParcelable currentContainer : currentContainers) {
                    for (AttributeContainerParcelable storedAttributeContainer : storedAttributeContainers) {
                        if (currentContainer.pk.equals(storedAttributeContainer.pk)) {
                            currentContainer.isOfflineAvailable = true;
                        }
                    }
                }
            }
        }
        super.setOfflineEnabled(isEnabled);
    }

}
