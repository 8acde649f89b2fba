/*
 * Backs a list view of notification messages, drawing each one with its background colour,
 * HTML-formatted message, optional detail text and icon. The adapter creates and owns its list.
 * Add, update and remove each post their change to the UI thread through the context cast to
 * Activity and then call notifyDataSetChanged, so the context passed in must be an Activity.
 * getItems hands out the live list itself.
 */
package de.velnerex.crm.module.entity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.HorizontalGridView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class NotificationMessageListAdapter extends BaseAdapter {

    private final LayoutInflater l_Inflater;
    private final Context mContext;
    /**
     * Rows in display order. Message equality through equals decides duplicates, replacement and
     * removal.
     */
    private final ArrayList<AbstractNotificationMessage> mNotificationMessages;

    public NotificationMessageListAdapter(Context context) {

        this.mContext = context;
        this.mNotificationMessages = new ArrayList<>();
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mNotificationMessages.size();
    }

    @Override
    public AbstractNotificationMessage getItem(int position) {
        return mNotificationMessages.get(position);
    }

    public ArrayList<AbstractNotificationMessage> getItems() {
        return mNotificationMessages;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AbstractNotificationMessage notificationMessage = getItem(position);

        ViewHolder holder;

        // A row is inflated only when no recycled view is given. Its views are cached in a
        // ViewHolder stored as the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = l_Inflater.inflate(R.layout.listview_cell_error_message, parent, false);
            holder.messageTextView = convertView.findViewById(R.id.notificationMessageTextView);
            holder.detailMessageTextView = convertView.findViewById(R.id.notificationDetailMessageTextView);
            holder.imageView = convertView.findViewById(R.id.notificationMessageImageView);
            holder.actionsView = convertView.findViewById(R.id.notificationMessageActionsView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, notificationMessage.mBackgroundColor));
        holder.messageTextView.setText(Utilities.text2Html(notificationMessage.mMessage));
        // Visibility is set on every bind: hidden for empty detail text, shown otherwise. A
        // recycled row therefore never keeps the previous message's state.
        holder.detailMessageTextView.setVisibility(Utilities.isEmpty(notificationMessage.mDetailMessage) ? View.GONE : View.VISIBLE);
        holder.detailMessageTextView.setText(Utilities.text2Html(notificationMessage.mDetailMessage));
        holder.imageView.setImageResource(notificationMessage.mIcon);

        // The message's toString becomes the row's content description for accessibility.
        convertView.setContentDescription(notificationMessage.toString());

        return convertView;
    }

    public void updateNotificationMessage(final AbstractNotificationMessage notificationMessage) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Replaces the stored element equal to the new one at the same position. Inserting
                // at index shifts the old element to index + 1, which is then removed. For
                // example, with [A, B, C] and B' equal to B, index 1 gives [A, B', B, C] and then
                // [A, B', C].
                int index = mNotificationMessages.indexOf(notificationMessage);
                mNotificationMessages.add(index, notificationMessage);
                mNotificationMessages.remove(index + 1);
                NotificationMessageListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void addNotificationMessage(final AbstractNotificationMessage notificationMessage) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Messages already present by equals are ignored, so this method never adds a
                // duplicate.
                if (!mNotificationMessages.contains(notificationMessage)) {

                    mNotificationMessages.add(notificationMessage);
                    NotificationMessageListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    public void removeNotificationMessage(final AbstractNotificationMessage notificationMessage) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mNotificationMessages.remove(notificationMessage);
                NotificationMessageListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the calling thread and compares with the argument's equals. Changes still queued on
     * the UI thread are not seen yet.
     */
    public boolean contains(AbstractNotificationMessage notificationMessage) {

        for (AbstractNotificationMessage m : mNotificationMessages) {
            if (notificationMessage.equals(m))
                return true;
        }

        return false;
    }

    static class ViewHolder {

        TextView messageTextView;
        TextView detailMessageTextView;
        ImageView imageView;
        HorizontalGridView actionsView;
    }
}
