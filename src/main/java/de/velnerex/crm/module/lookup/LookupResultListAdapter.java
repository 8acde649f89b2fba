/*
 * Adapts a list of lookup select items to single-text-cell rows for a ListView, rendering each
 * item's display string as HTML. Row views are reused through a ViewHolder stored in the view's
 * tag.
 */
package de.velnerex.crm.module.lookup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class LookupResultListAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given, so getCount, getItem and getItems always reflect that
	 * same list object.
	 */
	private final ArrayList<LookupSelectItemParcelable> listEntries;
	private final LayoutInflater l_Inflater;

	public LookupResultListAdapter(Context c, ArrayList<LookupSelectItemParcelable> results) {
		this.listEntries = results;
		this.l_Inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return this.listEntries.size();
	}

	@Override
	public LookupSelectItemParcelable getItem(int position) {
		return this.listEntries.get(position);
	}

	public ArrayList<LookupSelectItemParcelable> getItems() {
		return this.listEntries;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final LookupSelectItemParcelable result = getItem(position);

		// Only new rows are inflated and get a holder. Recycled rows reuse the holder from their
		// tag, which depends on every row being created by this method.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = l_Inflater.inflate(R.layout.listview_cell_text, parent, false);
			holder.txt_Name = (TextView) convertView.findViewById(R.id.textView_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_Name.setText(Utilities.text2Html(result.getDisplay()));
		// The accessibility description comes from the item's toString, not from the display text
		// shown.
		convertView.setContentDescription(result.toString());

		return convertView;
	}

	static class ViewHolder {
		TextView txt_Name;
	}
}
