/*
 * Reuses the list screen built by the parent class, then hides its filter bar and shows a title
 * read from the "dependentContext" argument. That argument must be a
 * DependentContextListParcelable placed in the arguments before the view is created.
 */
package de.velnerex.crm.module.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;

public class DependentLinkedLookupListLevelFragment extends AbstractContextListLevelFragment<LookupSelectItemParcelable> {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View filterView = view.findViewById(R.id.listView_filter_container);

        // The list padding is cleared only when the layout has a filter container, so the rows sit
        // flush once the filter is hidden.
        if (filterView != null) {
            ((RecyclerView) view.findViewById(getListViewId())).setPadding(0, 0, 0, 0);
            filterView.setVisibility(View.GONE);
        }
        TextView titleView = view.findViewById(R.id.tv_title_list);
        titleView.setVisibility(View.VISIBLE);
        // The arguments bundle must hold a "dependentContext" entry; the title comes from its
        // contextTitle field.
        titleView.setText(((DependentContextListParcelable) getArguments().getParcelable("dependentContext")).contextTitle);
        return view;
    }

}
