/*
 * Shows command-search results in a RecyclerView with two kinds of rows. Entries flagged as
 * divider become a title row with fixed text. Other entries become icon rows, and their icons come
 * from the CommandSearchStrategy constant named by the entry's actionType. The list reference is
 * replaced as a whole by addItems and dropped by dispose, after which getItemCount reports 0.
 */
package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CommandResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; creation and binding test only for ITEM, so any
     * other type is handled as a title.
     */
    private final int ITEM = 0;
    private final int TITLE = 1;
    private final Context mContext;
    private final CommandSearchLevelFragment mCommandSearchLevelFragment;
    /**
     * The caller's list object is held directly, so dispose's clear() also empties the list the
     * caller passed in.
     */
    private ArrayList<CommandItemParcelable> mCommandItemParcelables;

    public CommandResultListAdapter(Context pContext, CommandSearchLevelFragment pCommandSearchLevelFragment, ArrayList<CommandItemParcelable> pCommandEntityParcelables) {
        mContext = pContext;
        mCommandItemParcelables = pCommandEntityParcelables;
        mCommandSearchLevelFragment = pCommandSearchLevelFragment;
    }

    /**
     * Swaps in the given list, replacing the old one without appending to it, and forces a full
     * rebind of every row.
     */
    public void addItems(ArrayList<CommandItemParcelable> pCommandEntityParcelables) {
        mCommandItemParcelables = pCommandEntityParcelables;

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return (mCommandItemParcelables != null ? mCommandItemParcelables.size() : 0);
    }

    public CommandItemParcelable getItem(int pI) {
        return (mCommandItemParcelables != null ? mCommandItemParcelables.get(pI) : null);
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's divider flag alone picks the row kind.
        if (mCommandItemParcelables.get(position).divider) {
            return TITLE;
        }
        return ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pViewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(pViewGroup.getContext());
        // Title rows use the text-only layout; item rows use the layout with the main image,
        // overlay image and grouping text.
        if (pViewType != ITEM) {
            view = inflater.inflate(R.layout.listview_cell_text, pViewGroup, false);
            holder = new ViewHolderTitle(view);
        } else {
            view = inflater.inflate(R.layout.listview_cell_text_image, pViewGroup, false);
            holder = new ViewHolderItem(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, final int pI) {
        if (pHolder.getItemViewType() != ITEM) {
            final ViewHolderTitle mainHolder = (ViewHolderTitle) pHolder;
            configureTitleHolder(mainHolder);
        } else {
            final ViewHolderItem mainHolder = (ViewHolderItem) pHolder;
            configureItemHolder(mainHolder, pI);
        }
    }


    /**
     * Every title row shows the same result-title string in the primary color; it ignores the
     * entry's own displayName.
     */
    private void configureTitleHolder(ViewHolderTitle titleHolder) {
        titleHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        titleHolder.mTextView.setText(titleHolder.mTextView.getResources().getString(R.string.luceneResultView_result_title));
    }

    private void configureItemHolder(ViewHolderItem pItemHolder, int pPosition) {
        CommandItemParcelable commandItemParcelable = getItem(pPosition);
        // Selectable entries render displayName as HTML. The typeface is reset to normal because
        // the holder may be reused from another row.
        if (commandItemParcelable.selectable) {
            pItemHolder.mTextView.setText(Utilities.text2Html(commandItemParcelable.displayName));
            pItemHolder.mTextView.setTypeface(null, Typeface.NORMAL);

            // A new controller is built on every bind. actionType must exactly match a
            // CommandSearchStrategy constant name, or valueOf throws.
            CommandSearchController pController = new CommandSearchController(CommandSearchStrategy.valueOf(commandItemParcelable.actionType));
            Drawable drawable = pController.getDrawable(mContext, commandItemParcelable);
            pItemHolder.mImageView.setImageDrawable(drawable);
            // A transparent color filter with the default SRC_ATOP mode leaves the image as is,
            // undoing the black tint a recycled more-matches row may have applied.
            pItemHolder.mImageView.setColorFilter(pItemHolder.mImageView.getContext().getResources().getColor(R.color.transparent));


            // Strategies that do not override the overlay or source icon return null, which leaves
            // these views without an image.
            Drawable overlayDrawable = pController.getOverlayDrawable(mContext, commandItemParcelable);
            pItemHolder.mImageViewOverlay.setImageDrawable(overlayDrawable);


            Drawable sourceDrawable = pController.getSourceDrawable(mContext, commandItemParcelable);
            // The source icon is placed at the start of the grouping text and the view is made
            // visible with no background.
            pItemHolder.mTextViewGrouping.setCompoundDrawablesRelativeWithIntrinsicBounds(sourceDrawable, null, null, null);
            pItemHolder.mTextViewGrouping.setVisibility(View.VISIBLE);
            pItemHolder.mTextViewGrouping.setBackground(null);
        } else if (commandItemParcelable.moreMatches) {
            pItemHolder.mTextView.setText(commandItemParcelable.displayName);
            Drawable vectorDrawable = ContextCompat.getDrawable(pItemHolder.mTextView.getContext(), R.drawable.ic_listview);
            pItemHolder.mImageView.setImageDrawable(vectorDrawable);
            pItemHolder.mImageView.setColorFilter(pItemHolder.mImageView.getContext().getResources().getColor(R.color.black));
        }
    }

    /**
     * Clears and releases the list so getItemCount drops to 0. A second call does nothing because
     * of the null check.
     */
    public void dispose() {
        if (mCommandItemParcelables != null) {
            mCommandItemParcelables.clear();
            mCommandItemParcelables = null;

            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int pI) {
        return pI;
    }


    /**
     * Holds the single text view of a divider row.
     */
    private static class ViewHolderTitle extends RecyclerView.ViewHolder {
        private TextView mTextView;

        private ViewHolderTitle(View pView) {
            super(pView);

            mTextView = (TextView) pView.findViewById(R.id.textView_item);
        }
    }

    /**
     * Caches the four child views of an item row so binding skips repeated lookups.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
        public TextView mTextViewGrouping;
        public ImageView mImageViewOverlay;

        public ViewHolderItem(View pView) {
            super(pView);

            mTextView = (TextView) pView.findViewById(R.id.textView_item);
            mImageView = (ImageView) pView.findViewById(R.id.imageView_item);
            mImageViewOverlay = (ImageView) pView.findViewById(R.id.overlay_image_view_item);
            mTextViewGrouping = (TextView) pView.findViewById(R.id.textView_appendix_item);
        }
    }

}
