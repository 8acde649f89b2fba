/*
 * Adapts a list of SearchParcelable items for a spinner, showing each item's entity icon and
 * display name in a row layout. The closed spinner and its drop-down use the same row.
 */
package de.velnerex.crm.module.circumSearch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.velnerex.crm.R;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<SearchParcelable> {

    Activity mContext;
    ArrayList<SearchParcelable> list;
    LayoutInflater inflater;
    /**
     * Layout resource that getView inflates for each row, separate from the id passed to
     * ArrayAdapter.
     */
    int groupid;

    public SpinnerAdapter(Activity context, int groupid, int id,
                          ArrayList<SearchParcelable> list) {
        super(context, id, list);
        this.mContext = context;

        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupid = groupid;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and the icon is resolved from the item's entity
        // string.
        View itemView = inflater.inflate(groupid, parent, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView_spinner);

        imageView.setImageDrawable(Utilities.resolveDrawable(mContext, list.get(position).entity));

        TextView textView = (TextView) itemView.findViewById(R.id.textView_spinner);
        textView.setText(list.get(position).displayName);
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating to getView makes drop-down entries look identical to the selected item.
        return getView(position, convertView, parent);
    }
}
