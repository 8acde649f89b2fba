/*
 * Shows a list of markers in a RecyclerView, one row per marker. Each row shows the marker's
 * display name and composed address, and has a button that passes the address to
 * Utilities.startMapIntent. The adapter keeps the caller's list itself rather than a copy, so
 * whoever changes mMarkers must notify the adapter.
 */
package de.velnerex.crm.module.circumSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchMarkerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CircumSearchMarkerInfoRecyclerViewAdapter extends RecyclerView.Adapter<CircumSearchMarkerInfoRecyclerViewAdapter.MarkerHolder>
{
    public ArrayList<CircumSearchMarkerParcelable> mMarkers;

    public CircumSearchMarkerInfoRecyclerViewAdapter(ArrayList<CircumSearchMarkerParcelable> markers)
    {
        mMarkers = markers;
    }

    public CircumSearchMarkerParcelable getMarker(int i)
    {
        return mMarkers.get(i);
    }

    @Override
    public MarkerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Context context = viewGroup.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Passing the parent with attachToRoot false takes the layout params from the parent and
        // leaves attaching the row to RecyclerView.
        View view = layoutInflater.inflate(R.layout.listview_cell_circum_search_marker_info, viewGroup, false);

        return new MarkerHolder(view);
    }

    @Override
    public void onBindViewHolder(final MarkerHolder itemHolder, int index)
    {
        // marker is final so the click listener can capture it. A recycled holder gets a new
        // listener on every bind, which replaces the old one, so the button always opens the
        // current row's address.
        final CircumSearchMarkerParcelable marker = getMarker(index);

        itemHolder.mName.setText(marker.displayName);

        itemHolder.mAddress.setText(marker.composedAddress);

        itemHolder.mImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Utilities.startMapIntent(itemHolder.mImageButton.getContext(), marker.composedAddress);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows, so RecyclerView never binds and getMarker is never
        // called on null.
        return mMarkers == null ? 0 : mMarkers.size();
    }

    /**
     * Finds the three child views once per row, so binding does not repeat findViewById.
     */
    public static class MarkerHolder extends RecyclerView.ViewHolder
    {
        public ImageButton mImageButton;
        public TextView mName;
        public TextView mAddress;

        public MarkerHolder(View itemView)
        {
            super(itemView);

            mImageButton = (ImageButton) itemView.findViewById(R.id.imageButton_marker_info_location);
            mName = (TextView) itemView.findViewById(R.id.textView_marker_info_item_name);
            mAddress = (TextView) itemView.findViewById(R.id.textView_marker_info_item_address);
        }
    }
}
