/*
 * Shows a list of searches beside a workspace list and, on a click, switches the parent workspace
 * list to the chosen source. Row 0 opens a command search for the parent's entity in a bottom
 * sheet. Row 1 loads favorites, and later rows load an extended search. For those two, the
 * parent's current workspace is deleted from the database, then the parent resolves the new
 * resolver and reloads its container tabs. The parent's table model takes the clicked search's
 * name and index. Offline switching does nothing here.
 */
package de.velnerex.crm.module.search;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.entity.command.DeleteWspFromDataBaseCommand;
import de.velnerex.crm.module.resolver.EntityFavoritesWorkSpaceResolver;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

import java.util.ArrayList;

public class DependentEntitySearchLevelFragment extends AbstractContextListLevelFragment<SearchParcelable>
{
    /**
     * Empty override: neither the offline marking nor the base behaviour runs for this list.
     */
    @Override
    protected void setOfflineEnabled( boolean enabled )
    {
    }

    @Override
    protected int handleItemClicked( RecyclerView parent, int position, View v )
    {
        // If the parent is not a WorkSpaceListLevelFragment, the click is ignored and the previous
        // selection is returned.
        Fragment caller = this.getParentFragment();
        if ( caller instanceof WorkSpaceListLevelFragment )
        {
            this.mSelectedPos = super.handleItemClicked( parent, position, v );

            WorkSpaceListLevelFragment workSpaceListFragment = (WorkSpaceListLevelFragment) caller;
            // The row position indexes the search list directly, so row order decides the action
            // below.
            SearchParcelable currExtSearch = mListContentParcelables.get( position );
            workSpaceListFragment.mWorkSpaceTableModel.displayName = currExtSearch.displayName;
            workSpaceListFragment.mWorkSpaceTableModel.selectedIndex = position;

            // Row 0 returns 0 without marking the row, and it leaves the parent's workspace
            // untouched.
            if ( position == 0 )
            {
                // command search
                ArrayList<String> entities = new ArrayList<>();
                entities.add( workSpaceListFragment.mWorkSpaceTableModel.entity );
                AbstractLevelFragment.RetainedVO vo = this.getRetainedVO();
                vo.mCursorMainFragment.openLevelInBottomSheet( CommandSearchLevelFragment.newInstance( entities ), "CommandSearchFragment" );
                return 0;
            }
            else
            {
                WorkSpaceResolverParcelable wspResolver;
                if ( position == 1 )
                {
                    //favorites
                    wspResolver = new EntityFavoritesWorkSpaceResolver( currExtSearch.id );
                }
                else
                {
                    //ext search
                    wspResolver = new ExtendedSearchWorkSpaceResolverParcelable( currExtSearch, false );
                }

                markListRowSelected( position );

                // Relies on WorkSpaceListLevelFragment being an AbstractWorkSpaceLevelFragment.
                AbstractWorkSpaceLevelFragment workSpaceFragment = (AbstractWorkSpaceLevelFragment) workSpaceListFragment;
                // The new resolver carries the parent's fragment tag.
                wspResolver.mFragmentTag = workSpaceFragment.getTag();
                AbstractCommand deleteCommand = new DeleteWspFromDataBaseCommand( workSpaceFragment.getWorkSpace() );
                // The old workspace is deleted before the new one is resolved. The resolve call
                // then runs the load and the tab reload at once.
                workSpaceFragment.executeCommand( deleteCommand );
                workSpaceFragment.resolveWorkSpace( wspResolver, true );
            }
        }
        return this.mSelectedPos;
    }
}
