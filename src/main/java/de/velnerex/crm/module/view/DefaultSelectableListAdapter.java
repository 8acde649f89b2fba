package de.velnerex.crm.module.view;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Default-Selektier-Adapter.
 *
 * @param <T> ListView-Item-Typ
 * @param <V> ViewHolder
 */
public abstract class DefaultSelectableListAdapter<T extends DependentContextListViewItem, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public int mSelectedPos = RecyclerView.NO_POSITION;

    public boolean mAscSorting = true;
    protected ArrayList<T> mItems;
    protected ArrayList<T> mOriginalItems;
    protected boolean mShowCheckMarks;
    protected boolean mIsOfflineEnabled;
    protected SparseBooleanArray mSelectedItems;
    private ArrayList<T> mFilteredItemContainerList;

    /**
     * Konstruktor.
     *
     * @param items      Liste mit Elementen, die im Adapter enthalten sind
     * @param isOffline  Status ob offline arbeiten gerade möglich ist
     */
    public DefaultSelectableListAdapter(final ArrayList<T> items, final boolean isOffline) {
        // All three lists start as the same instance; sorting mItems therefore also reorders the
        // originals until setFilter gives mItems its own copy.
        this.mItems = items;
        this.mOriginalItems = items;
        this.mFilteredItemContainerList = items;
        // The flag stores the inverse of the argument: passing isOffline=true leaves offline mode
        // disabled.
        this.mIsOfflineEnabled = !isOffline;
        mSelectedItems = new SparseBooleanArray();
    }

    /**
     * Sort items.
     *
     * @param asc	-> ascending
     */
    public void sortItems(final boolean asc) {
        mAscSorting = asc;
        handleSorting();

        notifyDataSetChanged();
    }

    /**
     * Sort list items.
     */
    protected void handleSorting() {
        // Case-insensitive comparison of display texts; descending order is obtained by swapping
        // the operands.
        Collections.sort(mItems, new Comparator<T>() {
            @Override
            public int compare(final T lhs, final T rhs) {
                int res;

                if (mAscSorting)
                    res = lhs.getDisplay().compareToIgnoreCase(rhs.getDisplay());
                else
                    res = rhs.getDisplay().compareToIgnoreCase(lhs.getDisplay());

                return res;
            }

        });
    }

    /**
     * Get view type.
     *
     * @param position -> position
     * @return -> view type
     */
    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    /**
     * Creates a new ViewHolder instance from the root view of the list items layout (see ListView in XML).
     *
     * @param parent View container. Parent of the ViewHolder instance.
     */
    @Override
    public V onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(getLayoutListResId(), parent, false);

        return getViewHolder(view);
    }

    /**
     * Returns ViewHolder instance for adapter view (list items).
     *
     * @param v View Umgebung.
     * @return ViewHolder instance.
     */
    protected abstract V getViewHolder(View v);

    /**
     * Returns current count of list view items.
     */
    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Returns the item at the specified position.
     *
     * @param index Position of requested item.
     * @return The item at the specified position.
     */
    public T getItem(final int index) {
        // Index refers to the displayed (filtered, sorted) list, not the original one.
        return mItems.get(index);
    }

    /**
     * Returns list view items.
     *
     * @return List view items.
     */
    public ArrayList<T> getItems() {
        // Returns the unfiltered list, unlike getItem and getItemCount, which use the displayed
        // list.
        return mOriginalItems;
    }

    /**
     * Elemente filtern.
     *
     * @param filteredModelList Liste der Modellobjekte.
     */
    public void setFilter(final List<T> filteredModelList) {
        // A new list makes the displayed items independent of mOriginalItems, so the model and
        // view indices can differ.
        mItems = new ArrayList<>();
        mItems.addAll(filteredModelList);

        sortItems(mAscSorting);
    }

    /**
     * Visibility of selection checkboxes for "long touch" (action) mode.
     *
     * @param showCheckMarks Checkboxes Anzeigen?
     */
    public void setCheckMarks(final boolean showCheckMarks) {
        mShowCheckMarks = showCheckMarks;
        notifyDataSetChanged();
    }

    /**
     * Toggle selection from item at the given position.
     *
     * @param pos Position of selected item.
     */
    public void toggleSelection(final int pos) {
        // Selection is keyed by view position; later filtering or sorting does not remap these
        // keys.
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Alle Selektionen löschen.
     */
    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Get selected items count.
     *
     * @return count selected items
     */
    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * Getter selectedItems.
     *
     * @return selektierte Elemente
     */
    public ArrayList<Integer> getSelectedItems() {
        // Keys come back in ascending position order.
        final ArrayList<Integer> items = new ArrayList<>(mSelectedItems.size());

        for (int i = 0; i < mSelectedItems.size(); i++) {
            int itemPos = mSelectedItems.keyAt(i);
            items.add(itemPos);
        }

        return items;
    }

    public void setOfflineStateEnabled(final boolean offlineEnabled) {
        this.mIsOfflineEnabled = offlineEnabled;

        // neu setzen, weil offline oder nicht offline()
        notifyDataSetChanged();
    }

    /**
     * Holt die ModelIndex-Position,da immer der indizierte Wert bei diesem View angegeben wird
     * und die Originalliste sich von der indizierten Liste unterscheiden kann
     *
     * @param position -> Position im viewModel von dem der echte Index rausgesucht werden soll
     * @return -> ModelIndex
     */
    public int getModelIndex(int position) {
        // Negative positions fall back to the first item
        if (position < 0) {
            position = 0;
        }
        DependentContextListViewItem obj = mItems.get(position);
        // Returns -1 if the item is not in the original list.
        return mOriginalItems.indexOf(obj);
    }

    /**
     * ViewIndex holen.
     *
     * @param position der Index im ModelView
     * @return View Index
     */
    public int getViewIndex(int position) {
        // Reverse mapping: returns -1 if the original item is currently filtered out.
        DependentContextListViewItem obj = mOriginalItems.get(position);

        return mItems.indexOf(obj);
    }

    /**
     * Aktualisiere ein Element, das geprüft wird anhand des Anzeigetext.
     */
    public void updateItem(T item) {
        int index = -1;
        for (DependentContextListViewItem e : mItems) {
            // Matches by display text only; the first match is replaced in place, and an item with
            // no match is not added.
            if (e.getDisplay().equals(item.getDisplay())) {
                index = mItems.indexOf(e);
                mItems.remove(e);
                break;
            }
        }
        if (index != -1) {
            mItems.add(index,item);
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList<T> items) {
        // Resets displayed, original and filtered lists to one shared instance without notifying
        // observers.
        mItems = items;
        mOriginalItems = items;
        mFilteredItemContainerList = items;
    }

    /**
     * Setzt die gefiltere ItemContainerListe.
     *
     * @param list -> Aktueller Stand der ItemContainer Liste
     */
    public void setFilteredItemContainerList(ArrayList<T> list) {
        mFilteredItemContainerList = list;
    }

    /**
     * Returns the filtered ItemContainer List.
     *
     * @return -> filtered list
     */
    public ArrayList<T> getFilteredItemContainerList() {
        return mFilteredItemContainerList;
    }

    /**
     * Get layout list resource id.
     * @return -> layout list resource id
     */
    protected abstract int getLayoutListResId();
}
