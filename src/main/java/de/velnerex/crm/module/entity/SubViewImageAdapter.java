/*
 * Binds a list of relation metadata entries to cells that show a title, an entity icon and a
 * dependent count, with a progress bar while the count is pending. The list is held by reference
 * and changed in place: updateRelation stores a count result on the matching relation, and
 * setOfflineStateEnabled clears every count. Each change triggers a full rebind through
 * notifyDataSetChanged. The fragment supplies the Context for inflating cells and resolving icons,
 * so creating or binding cells relies on dispose not having been called yet.
 */
package de.velnerex.crm.module.entity;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class SubViewImageAdapter extends RecyclerView.Adapter<SubViewImageAdapter.SimpleViewHolder> {

    private DetailViewLevelFragment mDetailViewLevelFragment;
    /**
     * Kept as the caller's list object, not a copy, so updateRelation and setOfflineStateEnabled
     * write into the same entries the caller holds.
     */
    private ArrayList<RelationMetaDataParcelable> mRelations;

    public SubViewImageAdapter(DetailViewLevelFragment detailViewLevelFragment, ArrayList<RelationMetaDataParcelable> relations) {
        // setItems also notifies observers, but none are attached while the adapter is being
        // constructed, so here it only stores the list.
        setItems(relations);
        mDetailViewLevelFragment = detailViewLevelFragment;
    }


    /**
     * Looks up the four child views once per inflated cell, so binding does not repeat the
     * findViewById calls.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextViewTitle;
        private final ImageView mImageView;
        private final TextView mTextViewCount;
        private final ProgressBar mProgressCount;


        public SimpleViewHolder(View view) {
            super(view);
            mTextViewTitle = (TextView) view.findViewById(R.id.depview_grid_item_label);
            mImageView = (ImageView) view.findViewById(R.id.depview_grid_item_image);
            mTextViewCount = (TextView) view.findViewById(R.id.depview_count_image_item);
            mProgressCount = (ProgressBar) view.findViewById(R.id.depview_count_progress_item);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mDetailViewLevelFragment.getContext());
        View view = layoutInflater.inflate(R.layout.dependent_view_count, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        final RelationMetaDataParcelable relationMetaData = mRelations.get(position);

        holder.mTextViewTitle.setText(relationMetaData.displayName);

        Drawable drawable = Utilities.resolveDrawable(mDetailViewLevelFragment.getContext(), relationMetaData.getEntityName());
        holder.mImageView.setImageDrawable(drawable);

        // There are three display states. With no count object, both views are hidden; the text is
        // INVISIBLE so it keeps its space. With a count above -1 the number is shown, for example
        // count 25 with moreData gives "25+". With a count of -1 or lower, the progress bar is
        // shown instead.
        if (relationMetaData.depCountParcelable != null) {
            if (relationMetaData.depCountParcelable.count > -1) {
                holder.mProgressCount.setVisibility(View.GONE);
                holder.mTextViewCount.setVisibility(View.VISIBLE);
                holder.mTextViewCount.setText(String.valueOf(relationMetaData.depCountParcelable.count) + (relationMetaData.depCountParcelable.moreData ? "+" : ""));
            } else {
                holder.mTextViewCount.setVisibility(View.GONE);
                holder.mProgressCount.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mProgressCount.setVisibility(View.GONE);
            holder.mTextViewCount.setVisibility(View.INVISIBLE);
        }

        // Only the last item gets an extra right margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Every position sets the margin because a recycled cell keeps its old layout params. For
        // example, a view reused from the last position for position 0 must have its 60 dp margin
        // (converted to pixels) reset to 0.
        if (position == getItemCount() - 1) {
            params.rightMargin = Utilities.dp2px(holder.itemView.getContext(), 60);
        } else {
            params.rightMargin = 0;
        }
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return mRelations.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id follows the slot rather than the relation when
        // the list changes.
        return i;
    }

    /**
     * Matches the response to the first relation with an equal name, stores the result as that
     * relation's count and rebinds all cells. A response whose relation matches no entry is
     * ignored.
     */
    public void updateRelation(CountResultParcelable responseData) {
        for (RelationMetaDataParcelable requestData : mRelations) {
            if (requestData.name.equals(responseData.relation)) {
                int index = mRelations.indexOf(requestData);
                mRelations.get(index).depCountParcelable = responseData;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public ArrayList<RelationMetaDataParcelable> getItems() {
        return mRelations;
    }

    public void setItems(ArrayList<RelationMetaDataParcelable> items) {
        mRelations = items;
        notifyDataSetChanged();
    }

    /**
     * Passing false does nothing: cleared counts come back only through later updateRelation
     * calls. Until then the cleared cells render in the no-count state.
     */
    public void setOfflineStateEnabled(boolean enabled) {
        if (enabled) {
            for (RelationMetaDataParcelable relation : mRelations) {
                relation.depCountParcelable = null;
            }
            notifyDataSetChanged();
        }
    }


    public void dispose() {
        mDetailViewLevelFragment = null;
    }
}
