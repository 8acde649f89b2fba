/*
 * Adapts a list of drafts to the selectable list UI. It sorts the drafts by their timestamp and
 * marks each row with an icon showing whether the draft is locked, new or edited, and whether the
 * draft or any of its values carries a status. The superclass binds the common row parts first,
 * and onBindViewHolder then only sets and shows the selection image.
 */
package de.velnerex.crm.module.entity;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.view.SelectableListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class DraftsListAdapter extends SelectableListAdapter<DraftParcelable> {
    public DraftsListAdapter(ArrayList<DraftParcelable> list){
        super(list,true);
    }

    @Override
    protected void handleSorting() {
        // Sorts mItems in place, with mAscSorting from the superclass picking the direction. If
        // o1's date is earlier, ascending returns a negative value so o1 comes first; descending
        // swaps the operands so the newest draft comes first.
        Collections.sort(mItems, new Comparator<DraftParcelable>() {
            @Override
            public int compare(DraftParcelable o1, DraftParcelable o2) {
                // The quoted 'T' and 'Z' are literals, so the trailing Z is matched as plain text
                // and the time is read in the device's default time zone, not as UTC.
                final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" + "'T'" + "HH:mm:ss" + "'Z'",Locale.getDefault() );
                try {
                    Date date1 = sdf.parse(o1.draftDate);
                    Date date2 = sdf.parse(o2.draftDate);
                    return (mAscSorting) ? date1.compareTo(date2) : date2.compareTo(date1);
                } catch (ParseException e) {
                    Log.e(getClass().getName(),"Error while trying to parse String draftDate to Date!",e);
                }
                return 0;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(SelectableListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DraftParcelable draft = getItem(position);
        boolean success = true;
        int resource;

        // A single value with a non-null status is enough to switch the icon to its fail variant.
        for (Map.Entry<String,AbstractAttributeValueParcelable> entry : draft.values.entrySet()) {
            if(entry.getValue().status != null) {
                success = false;
            }
        }

        // Locked takes precedence over everything else. Otherwise new versus edited picks the icon
        // family, and the fail variant is used when any value or the draft itself has a status;
        // for example, an unlocked new draft with one flagged value gets ic_add_draft_fail.
        if(draft.isLocked) {
            resource = R.drawable.ic_locked_draft;
        } else {
            if(AttributeContainerLogicController.isNewEntry(draft)) {
                resource = (success && draft.status == null) ? R.drawable.ic_add_draft : R.drawable.ic_add_draft_fail;
            } else {
                resource = (success && draft.status == null) ? R.drawable.ic_edit_draft : R.drawable.ic_edit_draft_fail;
            }
        }
        holder.mImageViewSelected.setImageDrawable(ContextCompat.getDrawable(holder.mTextView.getContext(), resource));
        holder.mImageViewSelected.setVisibility(View.VISIBLE);
    }
}
