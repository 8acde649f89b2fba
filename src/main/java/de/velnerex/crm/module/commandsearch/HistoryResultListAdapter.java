/*
 * Shows saved search-history entries in a RecyclerView, one row per entry with an icon and a
 * two-line HTML label. The list passed to the constructor or to addItems goes through
 * Utilities.reOrder first, and every position lookup reads that reordered list. onBindViewHolder
 * picks the row icon from the entry's selected entities, then writes the query plus a grey italic
 * "searched in" line. After dispose the list is null, so getItemCount reports 0 and getItem
 * returns null.
 */
package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class HistoryResultListAdapter extends RecyclerView.Adapter<HistoryResultListAdapter.ViewHolder> {

    /**
     * Caches the row's text and image views, found once per inflated cell, plus the drawable that
     * the next bind puts into the image view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        Drawable mImageHistory;
        TextView mTextView;
        private ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.textView_item);
            mImageView = (ImageView) view.findViewById(R.id.imageView_item);


            // Default clock icon, resolved once per holder; onBindViewHolder may replace it with
            // an entity icon, and restores the clock icon for other entries.
            mImageHistory = DrawableResolverHelper.resolveDrawable(view.getContext(), "clock" , "ic_", "");
        }
    }

    private final Context mContext;

    /**
     * Null after dispose; getItemCount and getItem treat null as an empty adapter.
     */
    private ArrayList<SearchHistoryParcelable> mSearchHistoryEntries;

    public HistoryResultListAdapter(Context p_context, ArrayList<SearchHistoryParcelable> p_items) {
        this.mContext = p_context;
        mSearchHistoryEntries = Utilities.reOrder(p_items);
    }

    /**
     * Replaces the whole list rather than appending to it, then refreshes every row.
     */
    public void addItems(ArrayList<SearchHistoryParcelable> p_items) {
        mSearchHistoryEntries = Utilities.reOrder(p_items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount(){
        return mSearchHistoryEntries!=null?mSearchHistoryEntries.size():0;
    }

    public SearchHistoryParcelable getItem(int p_position) {
        return mSearchHistoryEntries!=null?mSearchHistoryEntries.get(p_position):null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cell_text_image, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        SearchHistoryParcelable tmpItem = getItem(position);
        // An entity icon is used only when the entry was searched in exactly one entity; otherwise
        // the default clock icon is shown.
        if(tmpItem.data.selectedEntities.size() == 1){
            holder.mImageHistory = Utilities.resolveDrawable(mContext, tmpItem.data.selectedEntities.get(0));
        } else {
            holder.mImageHistory = DrawableResolverHelper.resolveDrawable(holder.itemView.getContext(), "clock" , "ic_", "");
        }
        holder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_overlay));
        String type = holder.mTextView.getResources().getString(R.string.COMMANDView_searchedIn, tmpItem);

        // The label is the query, a line break, then the formatted type string in italics, with
        // the grey colour written as the decimal int that ContextCompat.getColor returns.
        holder.mTextView.setText(Utilities.text2Html("<html>" + tmpItem.data.query + "<br/><i><font color=\""+ContextCompat.getColor(mContext, R.color.color_grey)+"\">" + type + "</font></i></html>"));
        holder.mImageView.setImageDrawable(holder.mImageHistory);
    }

    /**
     * Empties and drops the list, then notifies observers so the view shows no rows; a second call
     * does nothing because of the null check.
     */
    public void dispose() {
        if(mSearchHistoryEntries != null) {
            mSearchHistoryEntries.clear();
            mSearchHistoryEntries = null;
            notifyDataSetChanged();
        }
    }

    /**
     * The position itself is the id, so an id follows the slot rather than the entry when addItems
     * reorders or replaces the data.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
