/*
 * Base for list levels shown as a dependent context beside a caller fragment. It uses the
 * dependent list layout and container, turns on row selection and the dependent-level flag, and
 * switches pull-to-refresh off. Its list content is looked up by an id built from the
 * "dependentContext" argument. On first creation that content is loaded into the list, while a
 * restored instance relies on the base class. It reports itself as a context level that cannot be
 * closed and returns null for entity, level type, name and icon.
 */
package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;

public abstract class AbstractContextListLevelFragment<T extends DependentContextListViewItem> extends AbstractListLevelFragment<T>
{
    @Override
    public boolean isClosable()
    {
        return false;
    }

    @Override
    public String getEntityName()
    {
        return null;
    }

    @Override
    public String getListContentId()
    {
        // The arguments must hold a DependentContextListParcelable under "dependentContext", or
        // the next lines fail.
        Bundle arguments = getArguments();
        DependentContextListParcelable parcel = arguments.getParcelable( "dependentContext" );
        // Example: caller tag "3" and name "a.B" give "3_a.B", the same form openWorkSpaceAt uses
        // when it stores the elements.
        return parcel.contextCallerFragmentTag + "_" + parcel.contextFragmentName;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // Both flags are set before super.onCreateView builds the view, so they are in place while
        // it runs.
        this.mUseRowSelection = true;
        this.mIsDependentLevel = true;

        View view = super.onCreateView( inflater, container, savedInstanceState );

        // The layout may lack a refresh layout, hence the null check; when it exists, pulling to
        // refresh stays disabled.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
        return view;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_level_list_dependent;
    }

    @Override
    protected int getListContainerId()
    {
        return R.id.sliding_content_dependent_view_list;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState )
    {
        if ( savedInstanceState != null )
        {
            // On restore a zero byte is put under "doSortList" in the saved bundle before the base
            // class sees it, and no content is loaded here.
            savedInstanceState.putByte( "doSortList", (byte) 0 );
            super.onActivityCreated( savedInstanceState );
        }
        else
        {
            super.onActivityCreated( savedInstanceState );
            // The content is only loaded after the base setup has run.
            updateListContent( getListContent( getListContentId() ), false );
        }
    }

    @Override
    public LevelType getLevelType()
    {
        return null;
    }

    @Override
    public String getDisplayName( Context context )
    {
        return null;
    }

    @Override
    public Drawable getLevelIcon( Context context )
    {
        return null;
    }

    @Override
    public boolean isContextLevel()
    {
        return true;
    }
}
