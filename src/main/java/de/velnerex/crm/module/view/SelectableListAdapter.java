/*
 * Binds DependentContextListViewItem rows in a RecyclerView on top of
 * DefaultSelectableListAdapter, reading its offline flag, focused position and selection map. Each
 * row shows display text, an optional appendix, an icon resolved from the entity name, and an
 * overlay marking favorites or chosen items. In offline mode, items not available offline are
 * disabled and their icons grayed.
 */
package de.velnerex.crm.module.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class SelectableListAdapter<T extends DependentContextListViewItem> extends DefaultSelectableListAdapter<T, SelectableListAdapter.ViewHolder> {

    public SelectableListAdapter(ArrayList<T> list, boolean showCheckMarks) {
        super(list, showCheckMarks);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = getItem(position);
        holder.mTextView.setText(item.getDisplay());

        // Disabled only in offline mode for items not available offline.
        holder.mTextView.setEnabled(!mIsOfflineEnabled || item.isAvailableOffline());

        holder.mTextView.setTextColor(ContextCompat.getColorStateList(holder.mTextView.getContext(), R.color.offline_state_list_item_color));
        // The appendix view shows the text when it is non-empty and is cleared otherwise.
        if (!Utilities.isEmpty(item.getDisplayAppendix())) {
            // In offline mode the appendix is hidden but still takes its space.
            holder.mTextViewAppendix.setVisibility(this.mIsOfflineEnabled ? View.INVISIBLE : View.VISIBLE);
            holder.mTextViewAppendix.setText(item.getDisplayAppendix());
        } else {
            holder.mTextViewAppendix.setText("");
        }

        Drawable iconDrawable = null;
        // Selection, state and enabled flags are set for every item; the overlay icon is only
        // shown when an icon resolves.
        holder.mImageViewSelected.setVisibility(View.INVISIBLE);
        holder.itemView.setEnabled(!mIsOfflineEnabled || item.isAvailableOffline());
        holder.itemView.setSelected(mSelectedPos == position);
        holder.itemView.setActivated(mSelectedItems.get(position, false));
        if (!Utilities.isEmpty(item.getEntityName())) {
            iconDrawable = Utilities.resolveDrawable(holder.mTextView.getContext(), item.getEntityName());
            if (iconDrawable != null) {
                if (mIsOfflineEnabled && !item.isAvailableOffline()) {
                    iconDrawable = Utilities.grayedDrawable(iconDrawable);
                }

                boolean chosen = mSelectedItems.get(position, false);

                // A favorite that is not chosen shows the favorite icon; a chosen favorite, or a
                // chosen item when check marks are on, shows the ok icon; anything else hides the
                // overlay.
                int iconRes = item instanceof AttributeContainerParcelable && ((AttributeContainerParcelable) item).favorite && !chosen ? R.drawable.ic_favorite : R.drawable.ic_ok;
                holder.mImageViewSelected.setImageResource(iconRes);
                int visibility = item instanceof AttributeContainerParcelable && ((AttributeContainerParcelable) item).favorite || mShowCheckMarks && chosen ? View.VISIBLE : View.INVISIBLE;
                holder.mImageViewSelected.setVisibility(visibility);
            }
        }
        // A null drawable clears the icon a recycled row may still show when the name is empty or
        // does not resolve.
        holder.mImageView.setImageDrawable(iconDrawable);
        if ("search".equals(item.getEntityName())) {
            holder.mImageView.setColorFilter(holder.mImageView.getContext().getResources().getColor(R.color.black));
        }
    }

    @Override
    protected int getLayoutListResId() {
        return R.layout.listview_cell_text_image;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public ImageView mImageViewSelected;
        public TextView mTextView;
        public TextView mTextViewAppendix;

        public ViewHolder(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.textView_item);
            mTextViewAppendix = itemView.findViewById(R.id.textView_appendix_item);
            mImageView = itemView.findViewById(R.id.imageView_item);
            mImageViewSelected = itemView.findViewById(R.id.overlay_image_view_item);
            // The overlay starts hidden until onBindViewHolder decides.
            mImageViewSelected.setVisibility(View.INVISIBLE);
        }
    }
}
