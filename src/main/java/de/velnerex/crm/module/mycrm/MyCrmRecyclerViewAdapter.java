/*
 * Binds MyCrm items to text-and-image rows. Folders get the folder icon and stay enabled, while
 * other items get their icon and badge from the command search controller for their action type.
 * When offline, non-folder rows are disabled and their drawables grayed. setOfflineStateEnabled
 * flips this state and rebinds all rows.
 */
package de.velnerex.crm.module.mycrm;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.mycrm.parcelable.AbstractMyCrmParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmFolderParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class MyCrmRecyclerViewAdapter extends RecyclerView.Adapter<MyCrmRecyclerViewAdapter.ItemHolder>
{
    /**
     * Shared with the fragment, which indexes it on clicks and caches it on save; may be null.
     */
    public ArrayList<AbstractMyCrmParcelable> mItems;
    /**
     * True means offline; it decides the enabling and graying of non-folder rows only.
     */
    public boolean mOfflineState;

    public static class ItemHolder extends RecyclerView.ViewHolder
    {
	public TextView mDisplayName;
	public ImageView mImage;
	public ImageView mBadgeImage;


	public ItemHolder(View v)
	{
	    super(v);
	    mImage = (ImageView)v.findViewById(R.id.imageView_item);
	    mBadgeImage = (ImageView)v.findViewById(R.id.overlay_image_view_item);
	    mDisplayName = (TextView)v.findViewById(R.id.textView_item);
	}
    }

    public MyCrmRecyclerViewAdapter(ArrayList<AbstractMyCrmParcelable> items, Boolean offlineState)
    {
	mItems = items;
	mOfflineState = offlineState;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
	View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_cell_text_image, parent, false);
	ItemHolder holder = new ItemHolder(v);
	return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position)
    {
	AbstractMyCrmParcelable myCrmItem = mItems.get(position);

	holder.mDisplayName.setText(myCrmItem.displayName);

	// Bestimmung der Drawables (Standard und Badge)
	Drawable standardDrawable = null;
	Drawable badgeDrawable = null;

	boolean isFolder = myCrmItem instanceof MyCrmFolderParcelable;
	if(isFolder)
	{
	    standardDrawable = ContextCompat.getDrawable(holder.mImage.getContext(), R.drawable.ic_mycrmfolder);
	    holder.mDisplayName.setEnabled(true);
	    holder.itemView.setEnabled(true);
	}
	else
	{
	    // A null conversion leaves both drawables null and does not touch the enabled state, so a
	    // recycled row keeps whatever state it had before.
	    CommandItemParcelable commandItem = myCrmItem.convertTo();
	    if(commandItem != null)
	    {
		CommandSearchController searchController = new CommandSearchController(CommandSearchStrategy.valueOf(commandItem.actionType));

		standardDrawable = searchController.getDrawable(holder.mImage.getContext(), commandItem);
		badgeDrawable = searchController.getOverlayDrawable(holder.mImage.getContext(), commandItem);
		holder.mDisplayName.setEnabled(!mOfflineState);
		holder.itemView.setEnabled(!mOfflineState);
	    }
	}

	if(mOfflineState && !isFolder) // Ist der OfflineModus aktiviert, so werden alle Einträge außer Ordnern ausgegraut
	{
	    // Each drawable is grayed only when present, so a missing icon or badge stays null.
	    if(standardDrawable != null)
		standardDrawable = Utilities.grayedDrawable(standardDrawable);
	    if(badgeDrawable != null)
		badgeDrawable = Utilities.grayedDrawable(badgeDrawable);
	}
	// Anwenden der Drawables
	holder.mImage.setImageDrawable(standardDrawable);
	// Both images are always set, so a null clears the icon or badge a recycled row showed
	// earlier; the text colour comes from a state list that follows the enabled flag set above.
	holder.mBadgeImage.setImageDrawable(badgeDrawable);
	//Farbcodierung des Listeneintrages anstoßen
	holder.mDisplayName.setTextColor(ContextCompat.getColorStateList(holder.mDisplayName.getContext(), R.color.offline_state_list_item_color));
    }

    @Override
    public int getItemCount()
    {
	// A null item list counts as empty.
	return mItems == null ? 0 : mItems.size();
    }

    public void setOfflineStateEnabled(boolean offlineState)
    {
	// notifyDataSetChanged rebinds every row, so enabling and graying follow the new flag.
	mOfflineState = offlineState;
	notifyDataSetChanged();
    }
}
