package de.velnerex.crm.module.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;

/**
 * Item click and long-click support for a RecyclerView, which has no listeners of its own for
 * that. {@link #addTo(RecyclerView)} attaches one instance per RecyclerView (kept as a view tag) or
 * returns the one already attached; it then sets click listeners on every row view as the row is
 * attached. {@link #removeFrom(RecyclerView)} detaches it again.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Rows that are being removed have no position any more and are ignored.
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                }
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    // The listener's result tells whether the long click was consumed; false lets
                    // it pass on.
                    return mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
                }
            }
            // Not consumed when no listener is set or the row has no position.
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // A row only gets a listener while one is set, so rows stay free of click handling
            // (and ripple) otherwise.
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
            if (mOnItemLongClickListener != null) {
                view.setOnLongClickListener(mOnLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets addTo find this instance again, so one RecyclerView never gets two attach
        // listeners.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /**
     * @return the support attached to the RecyclerView, attaching a new one if there is none
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        // The tag R.id.item_click_support holds only ItemClickSupport instances, which the cast
        // relies on.
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Detaches the support from the RecyclerView.
     *
     * @return the detached support, or null if none was attached
     */
    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            support.detach(view);
        }
        return support;
    }

    /**
     * Sets or, with null, removes the click listener; rows already shown are updated at once.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            // Covers only the rows shown now; rows attached later get their listeners from
            // mAttachListener.
            mRecyclerView.getChildAt(i).setOnClickListener(listener != null ? mOnClickListener : null);
        }
        return this;
    }

    /**
     * Sets or, with null, removes the long-click listener; rows already shown are updated at once.
     */
    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            child.setOnLongClickListener(listener != null ? mOnLongClickListener : null);
            // setOnLongClickListener(null) leaves the row long-clickable, so that is reset too.
            if (listener == null) {
                child.setLongClickable(false);
            }
        }
        return this;
    }

    private void detach(RecyclerView view) {
        // This only stops new rows from getting listeners and frees the tag. Listeners already set
        // on rows stay in place.
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        view.setTag(R.id.item_click_support, null);
    }

    /**
     * position is an adapter position and never NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        /**
         * Return true to consume the long click.
         */
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
