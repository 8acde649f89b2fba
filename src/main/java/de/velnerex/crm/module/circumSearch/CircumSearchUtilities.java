/*
 * Builds the map and bottom-sheet pieces for a radius search around a location: radius text from a
 * seek bar, square map bounds around a circle, composite marker bitmaps, and the sheet contents
 * for one marker or for the whole result list. The single Context given at construction supplies
 * resources, views and intents to every method. For one marker, fillBottomSheetWithData inflates
 * the sheet, wires the title and map buttons, then calls setInfoButtonPanel, which adds an action
 * button and a label/value row per meta-info entry through createBottomSheetButton, getButtonIcon
 * and createDataRow. fillBottomSheetWithInitialData instead fills the sheet with a list whose item
 * clicks go to the fragment.
 */
package de.velnerex.crm.module.circumSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchMarkerParcelable;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchMetaInfoParcelable;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CircumSearchUtilities {

    /**
     * Source of resources, view construction and intent starts; it is the only state and is set
     * once in the constructor.
     */
    private Context mContext;

    CircumSearchUtilities(Context context) {
        mContext = context;
    }

    /**
     * Appends the localized kilometre suffix from resources directly to the number, so 5 gives "5"
     * followed by that string with no separator added here.
     */
    String getCurrentRadius(final int current) {
        return Integer.toString(current) + mContext.getResources().getString(R.string.circumSearchView_km);
    }

    /**
     * Treats progress 0 as 1 and writes 1 back, so the bar never rests at zero: progress 0 shows
     * and returns 1, progress 12 returns 12. The label is found through the bar's root view, so it
     * must sit in the same view hierarchy.
     */
    int setUpdateRadius(final SeekBar seekBar) {
        final TextView textView = seekBar.getRootView().findViewById(R.id.native_circum_search_current_text_view);
        int value = seekBar.getProgress();

        if (value == 0) {
            value = 1;
            seekBar.setProgress(value);
        }

        textView.setText(getCurrentRadius(value));
        return value;
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the error dialog for
     * that status over the given activity and returns false.
     */
    boolean checkGooglePlayServices(Activity activity) {

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, activity, 200).show();
            return false;
        } else {
            return true;
        }
    }

    void checkGps(Activity activity) {
        LocationUtilities.checkGps(activity);
    }

    /**
     * Corners lie radius times the square root of two from the center, so the box's half-side is
     * about the radius and a circle of that radius fits inside; for 1000 m the corners are about
     * 1414.2 m away.
     */
    LatLngBounds toBounds(LatLng center, double radiusInMeters) {
        // Module of the hypotenuse
        double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
        // corner of the square inscribed in circle, pointing to southwest
        LatLng southwestCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        // corner of the square inscribed in circle, pointing to northeast
        LatLng northeastCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * Composes a marker from the shared background scaled to the marker size and the entity icon,
     * resolved from drawableIdentifier, scaled to the smaller image size.
     */
    Bitmap createCustomMarker(String drawableIdentifier) {
        Resources resources = mContext.getResources();

        Bitmap marker = Utilities.getBitmap(mContext, R.drawable.marker_background);

        Drawable entityDrawable = Utilities.resolveDrawable(mContext, drawableIdentifier);

        Bitmap entityIcon = Utilities.getBitmap(entityDrawable);

        marker = Bitmap.createScaledBitmap(marker,
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_size),
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_size), false);

        entityIcon = Bitmap.createScaledBitmap(entityIcon,
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_entity_image_size),
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_entity_image_size), false);


        // The output has the scaled background's size and pixel config, so the background drawn at
        // 0,0 covers it exactly.
        Bitmap finalMarker = Bitmap.createBitmap(
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_size),
                resources.getDimensionPixelSize(R.dimen.circum_search_marker_size),
                marker.getConfig());

        Canvas canvas = new Canvas(finalMarker);

        // Background is drawn first so the icon, offset by the same position dimension on both
        // axes, lands on top.
        canvas.drawBitmap(marker, 0, 0, null);
        canvas.drawBitmap(entityIcon, resources.getDimension(R.dimen.circum_search_marker_position),
                resources.getDimension(R.dimen.circum_search_marker_position), null);

        return finalMarker;

    }

    void fillBottomSheetWithData(final CircumSearchMarkerParcelable marker, final View activityView, final AbstractLevelFragment.RetainedVO retainedVO) {
        // Clearing first makes repeated marker taps replace the sheet instead of stacking content.
        // Inflating with a parent attaches the layout and returns the parent, so the lookups below
        // search the container.
        LinearLayout inflaterLayout = activityView.findViewById(R.id.bottom_sheet_container_view);
        inflaterLayout.removeAllViews();
        View inflatedView = retainedVO.mCursorMainFragment.getActivity().getLayoutInflater()
                .inflate(R.layout.bottomsheet_circumsearch, inflaterLayout);

        TextView headerView = (TextView) inflatedView.findViewById(R.id.textView_header_bottomsheet);
        TextView addressView = (TextView) inflatedView.findViewById(R.id.textView_marker_address);
        Button imageButton = (Button) inflatedView.findViewById(R.id.imageView_circum_marker);

        headerView.setText(marker.displayName);
        // Tapping the title runs a CRM_BOOKMARK command built from the marker's entity, key and
        // name; valueOf of that name yields the same constant, and the controller gets the
        // retained fragment state.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandItemParcelable commandItem = new CommandItemParcelable();
                commandItem.entity = marker.entity;
                commandItem.id = marker.pk;
                commandItem.displayName = marker.displayName;
                commandItem.actionType = CommandSearchStrategy.CRM_BOOKMARK.name();
                CommandSearchController controller = new CommandSearchController(CommandSearchStrategy.valueOf(commandItem.actionType));
                controller.doAction(commandItem, retainedVO);
            }
        });

        addressView.setText(marker.composedAddress);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.startMapIntent(mContext, marker.composedAddress);
            }
        });
        // Runs after the fixed views are set, since it inserts its own views at the top of the
        // button layout.
        setInfoButtonPanel(marker, inflatedView);

    }

    /**
     * Replaces the sheet with the full marker list; the fragment's view must already exist because
     * getView is dereferenced, and the fragment receives item clicks.
     */
    void fillBottomSheetWithInitialData(CircumSearchLevelFragment circumSearchLevelFragment, ArrayList<CircumSearchMarkerParcelable> markerInfoList) {
        LinearLayout inflaterLayout = circumSearchLevelFragment.getView().findViewById(R.id.bottom_sheet_container_view);
        inflaterLayout.removeAllViews();
        View inflatedView = circumSearchLevelFragment.getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_level_circumsearch_recycler, inflaterLayout);

        RecyclerView recyclerView = inflatedView.findViewById(R.id.markerInfos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.setAdapter(new CircumSearchMarkerInfoRecyclerViewAdapter(markerInfoList));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(circumSearchLevelFragment);

    }

    /**
     * Fills the button layout by index: a divider at 0, a horizontal button row at 1, then a
     * divider and a data row per entry from index 2 on, ahead of any children the layout already
     * had. With two entries the rows take indexes 2 to 5. Entries whose metaData is null get
     * neither a button nor a row, and marker.metaInfo must be non-null.
     */
    private void setInfoButtonPanel(CircumSearchMarkerParcelable marker, View rootView) {

        ArrayList<CircumSearchMetaInfoParcelable> metaInfoParcelables = marker.metaInfo;

        LinearLayout layout = rootView.findViewById(R.id.layout_bottom_sheet_buttons);
        View divider = new View(rootView.getContext());
        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dp2px(rootView.getContext(), 1));
        divider.setLayoutParams(dividerLayout);
        divider.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.color_grey_200));

        layout.addView(divider, 0);
        LinearLayout mainButtonPanel = new LinearLayout(rootView.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainButtonPanel.setLayoutParams(params);
        mainButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        mainButtonPanel.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        layout.addView(mainButtonPanel, 1);

        for (int i = 0; i < metaInfoParcelables.size(); i++) {
            CircumSearchMetaInfoParcelable currentParcelable = metaInfoParcelables.get(i);
            if (currentParcelable.metaData != null) {
                Button button = createBottomSheetButton(currentParcelable);
                mainButtonPanel.addView(button);
            }
        }

        // Both passes skip the same entries, so rows follow the button order; the position
        // advances twice per entry.
        int layoutPos = 2;
        for (int d = 0; d < metaInfoParcelables.size(); d++) {
            CircumSearchMetaInfoParcelable currentParcelable = metaInfoParcelables.get(d);
            if (currentParcelable.metaData != null) {
                View localDivider = new View(rootView.getContext());
                LinearLayout.LayoutParams localDividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dp2px(rootView.getContext(), 1));
                localDivider.setLayoutParams(localDividerLayout);
                localDivider.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.color_grey_200));
                layout.addView(localDivider, layoutPos++);

                LinearLayout dataRow = createDataRow(currentParcelable);
                layout.addView(dataRow, layoutPos++);

            }
        }
    }

    /**
     * Builds a horizontal row of a bold "name:" label and the value's text, each padded by
     * fab_margin on every side; value and its inner value must be non-null because toString is
     * called on it.
     */
    private LinearLayout createDataRow(CircumSearchMetaInfoParcelable currentParcelable) {
        Resources resources = mContext.getResources();
        LinearLayout parentView = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.setLayoutParams(layoutParams);
        parentView.setOrientation(LinearLayout.HORIZONTAL);

        TextView fieldNameTextView = new TextView(mContext);
        LinearLayout.LayoutParams fieldNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldNameTextView.setLayoutParams(fieldNameLayoutParams);

        fieldNameTextView.setTextColor(resources.getColor(R.color.black_overlay));
        fieldNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_small));
        fieldNameTextView.setTypeface(null, Typeface.BOLD);
        fieldNameTextView.setText(currentParcelable.i18nFieldName + ":");
        int margins = resources.getDimensionPixelSize(R.dimen.fab_margin);
        fieldNameTextView.setPadding(margins, margins, margins, margins);

        TextView dataTextView = new TextView(mContext);
        LinearLayout.LayoutParams dataNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataTextView.setLayoutParams(dataNameLayoutParams);
        dataTextView.setTextColor(resources.getColor(R.color.black_overlay));
        dataTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_small));
        dataTextView.setText(currentParcelable.value.value.toString());
        dataTextView.setPadding(margins, margins, margins, margins);

        parentView.addView(fieldNameTextView, 0);
        parentView.addView(dataTextView, 1);

        return parentView;
    }

    /**
     * Borderless button labelled with the field name, its icon above the text. The parcelable is
     * stored as the tag and read back on click, so the handler acts on the button it belongs to.
     */
    private Button createBottomSheetButton(CircumSearchMetaInfoParcelable currentParcelable) {
        Resources resources = mContext.getResources();
        Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelSize(R.dimen.circum_bottom_sheet_button_height));
        button.setLayoutParams(params);
        button.setCompoundDrawablesWithIntrinsicBounds(null, getButtonIcon(currentParcelable), null, null);
        button.setText(currentParcelable.i18nFieldName);
        int buttonPadding = resources.getDimensionPixelSize(R.dimen.settings_top_padding);
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_medium));
        button.setTextColor(resources.getColor(R.color.colorPrimary));
        button.setTag(currentParcelable);
        button.setClickable(true);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        // Checks phone, then mail, then URL; phone and URL values are cast to String, and a field
        // of any other kind does nothing on click.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircumSearchMetaInfoParcelable parcelable = (CircumSearchMetaInfoParcelable) ((Button) v).getTag();
                if (parcelable.isPhoneField()) {
                    Utilities.startCallIntent(mContext, (String) parcelable.value.value);
                } else if (parcelable.isMailField()) {
                    // EXTRA_EMAIL takes an array of recipients, hence the single-element array.
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{parcelable.value.value.toString()});
                    Utilities.startMailIntent(mContext, shareIntent);
                } else if (parcelable.isUrlField()) {
                    Utilities.startUrlIntent(mContext, (String) parcelable.value.value);
                }
            }
        });
        return button;
    }

    /**
     * Uses the click handler's check order so the icon matches the action; any other field gets
     * the info icon.
     */
    private Drawable getButtonIcon(CircumSearchMetaInfoParcelable parcelable) {
        if (parcelable.isPhoneField()) {
            return mContext.getResources().getDrawable(R.drawable.ic_telephone_field);
        } else if (parcelable.isMailField()) {
            return mContext.getResources().getDrawable(R.drawable.ic_mail_field);
        } else if (parcelable.isUrlField()) {
            return mContext.getResources().getDrawable(R.drawable.ic_url_field);
        } else {
            return mContext.getResources().getDrawable(R.drawable.ic_info);
        }
    }

}
