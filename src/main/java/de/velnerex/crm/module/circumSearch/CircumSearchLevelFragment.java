/*
 * Shows a map-based search around the device's current location. Results are drawn as markers
 * inside a circle of the chosen radius, and a bottom sheet lists them or shows one of them in
 * detail. Once a location and a search are known, onMapReady redraws the map and either starts
 * ExecuteCircumSearchCommand or, after a state restore, re-adds the cached markers. The results
 * come back through the Observer update() method, which draws the markers and fills the sheet. The
 * search type comes from a dropdown and the radius from a slider; a change to either goes through
 * handleNewRadius and shouldHandleNewLocation to decide whether a new search runs. mIsMarkerState,
 * mMarkerList, mMarker and mSelectedMarker form the selection state shared by the marker, map and
 * list click handlers.
 */
package de.velnerex.crm.module.circumSearch;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.SaveListStateCache;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.circumSearch.command.ExecuteCircumSearchCommand;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchMarkerParcelable;
import de.velnerex.crm.module.circumSearch.parcelable.CircumSearchResultContainerParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own map, location, Play services connection, observer and list-click listener, so
 * each callback below works on the same fields.
 */
public class CircumSearchLevelFragment extends AbstractLevelFragment implements OnMapReadyCallback, Observer, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMapClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, ItemClickSupport.OnItemClickListener {
    /**
     * Request code passed to startResolutionForResult when the Play services connection fails with
     * a resolvable error.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Has a constant initializer, so it is a compile-time constant and can serve as the case label
     * in onRequestPermissionsResult.
     */
    private final int PERMISSION_ACCESS_FINE_LOCATION = 0;
    /**
     * Request code for the dialog that asks the user to change location settings.
     */
    private static int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Search radius in kilometres: it is multiplied by 1000 to give the circle radius in metres,
     * so the default 50 gives 50000 m. It is saved under "circumValue".
     */
    private int mCurrentCircumValue = 50;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    /**
     * Last known network reachability; update() compares it with a fresh check to spot online and
     * offline switches.
     */
    private boolean mConnected = true;
    private boolean mHasPermission = false;
    /**
     * True while one marker is selected and the bottom sheet shows its details rather than the
     * result list. This drives the button texts and visibilities in the sheet callback.
     */
    private boolean mIsMarkerState;
    private MapView mMapView = null;
    private GoogleMap mMap = null;
    /**
     * Position the current circle and search are centred on; it is null until the first fix
     * arrives or a state restore.
     */
    private Location mLocation = null;
    /**
     * Search type currently chosen in the dropdown; both executeCircumSearch and
     * shouldHandleNewLocation need it.
     */
    private SearchParcelable mDefaultCircumSearch = null;
    protected BottomSheetBehavior mBottomSheetBehavior = null;
    /**
     * Markers on the map, each tagged with its CircumSearchMarkerParcelable, in the same order as
     * the sorted result list, so a list position indexes straight into it.
     */
    private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();
    /**
     * Results of the last search; kept across configuration changes in the retained-fragment cache
     * rather than in the Bundle.
     */
    private ArrayList<CircumSearchMarkerParcelable> mMarkerSearchList;
    private CircumSearchUtilities mHelper = null;
    /**
     * Marker currently drawn with the blue highlight icon, so it can be reset to its custom icon
     * later.
     */
    private Marker mMarker = null;
    /**
     * Data of the selected marker; after a restore, a non-null value makes onMapReady reselect it
     * instead of searching again.
     */
    private CircumSearchMarkerParcelable mSelectedMarker;
    private ProgressDialog mProcessSpinner = null;

    public CircumSearchLevelFragment() {
    }

    /**
     * Stores the tag as a string under "fragmentTag" in the arguments bundle.
     */
    public static CircumSearchLevelFragment newInstance(int fragmentTag) {
        CircumSearchLevelFragment fragment = new CircumSearchLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTag));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reachability decides whether location services are set up now or later, when update()
        // sees the network come back.
        mConnected = Utilities.isReachable(getActivity());
        mHelper = new CircumSearchUtilities(getContext());
        View view = inflater.inflate(R.layout.fragment_level_circumsearch, container, false);
        mMapView = view.findViewById(R.id.mWebView_circumsearch_native);
        // Passes null because the map view's own state is not restored from the Bundle.
        mMapView.onCreate(null);

        mProcessSpinner = new ProgressDialog(getContext(), R.style.LoadingDialog);
        mProcessSpinner.setMessage(getResources().getString(R.string.circumSearchView_loadData_title));
        mProcessSpinner.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        mProcessSpinner.setCancelable(false);

        // On recreation the selection, location and result list are restored first, and
        // getMapAsync is started so that onMapReady redraws the markers and reselects the saved
        // one.
        if (savedInstanceState != null) {
            mIsMarkerState = savedInstanceState.getBoolean("markerState");
            mLocation = (Location) savedInstanceState.getParcelable("location");
            mSelectedMarker = savedInstanceState.getParcelable("selectedMarker");
            SaveListStateCache cache = new SaveListStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache();
            mMarkerSearchList = cache.get("markerSearchList");
            // The cache entry is removed after reading, so a later restore cannot pick up a stale
            // list.
            cache.clearCacheEntry("markerSearchList");
            mMapView.getMapAsync(this);
        }

        if (mConnected) {
            initializeComponents();
        }

        initializeSearchDropDownList(view);
        initializeRadiusSlider(view);

        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        mBottomSheetBehavior.setHideable(true);
        // Keeps the sheet's button label, back button and radius slider in step with the sheet
        // state and with whether a marker is selected.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                TextView showMap = getView().findViewById(R.id.show_maps_list_button);
                TextView backToMapView = getView().findViewById(R.id.back2maps_list_view);
                CardView radiusSlider = getView().findViewById(R.id.cardView_radius_slider);

                switch (newState) {
                    // The slider is hidden while dragging so it does not overlap the moving sheet.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        radiusSlider.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        showMap.setText(getResources().getString(R.string.circumSearchView_showMap));
                        backToMapView.setVisibility(mIsMarkerState ? View.VISIBLE : View.GONE);
                        radiusSlider.setVisibility(View.GONE);
                        break;
                    }
                    // Collapsed with a marker selected means the sheet peeks with marker details,
                    // so the slider stays hidden; collapsed without one shows it.
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        showMap.setText(mIsMarkerState ? getResources().getString(R.string.circumSearchView_moreInfo) :
                                getResources().getString(R.string.circumSearchView_showList));
                        backToMapView.setVisibility(mIsMarkerState ? View.VISIBLE : View.GONE);
                        radiusSlider.setVisibility(mIsMarkerState ? View.GONE : View.VISIBLE);
                        break;
                    }
                    // Once hidden, the slider always returns, whatever the selection.
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        showMap.setText(mIsMarkerState ? getResources().getString(R.string.circumSearchView_moreInfo) :
                                getResources().getString(R.string.circumSearchView_showList));
                        backToMapView.setVisibility(mIsMarkerState ? View.VISIBLE : View.GONE);
                        radiusSlider.setVisibility(View.VISIBLE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        return view;
    }

    /**
     * Builds the dropdown from the circumSearches of the AppSettings object mapped from its
     * persisted string, and preselects the entry whose display name was saved in onDestroy.
     */
    private void initializeSearchDropDownList(View view) {
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.
                getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);

        // If no settings can be mapped, the dropdown stays empty and mDefaultCircumSearch stays
        // null, which keeps executeCircumSearch from running.
        if (appSettings != null) {
            final ArrayList<SearchParcelable> circumSearches = appSettings.circumSearches;
            String selectedSearchName = PersistenceLogicController.getString(getContext(), "circumSearch", "");
            final List<String> searchNames = new ArrayList<>();

            for (SearchParcelable circumSearch : circumSearches) {
                searchNames.add(circumSearch.displayName);
            }

            Spinner dropdown = (Spinner) view.findViewById(R.id.dropdown_circum_searches);
            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, R.id.textView_spinner, circumSearches);
            dropdown.setAdapter(adapter);

            // Defaults to the first entry when no name was saved; a saved name is looked up by
            // display name, which indexOf gives in adapter order.
            int index = 0;
            if (!Utilities.isEmpty(selectedSearchName)) {
                index = searchNames.indexOf(selectedSearchName);
            }

            dropdown.setSelection(index);
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // handleNewRadius runs before mDefaultCircumSearch is updated so that
                // shouldHandleNewLocation compares the new search id with the previous one and
                // sees the change.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    CircumSearchLevelFragment.this.handleNewRadius(circumSearches.get(i));
                    mDefaultCircumSearch = circumSearches.get(i);
                }

                // Falls back to the first configured search.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    mDefaultCircumSearch = circumSearches.get(0);
                }
            });
        }
    }

    /**
     * Links the slider to mCurrentCircumValue and the persisted "circumValue" setting; the slider
     * is disabled while offline.
     */
    private void initializeRadiusSlider(View view) {
        SeekBar slider = (SeekBar) view.findViewById(R.id.native_circum_search_radius_slider);
        final TextView currentValue = (TextView) view.findViewById(R.id.native_circum_search_current_text_view);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrentCircumValue = mHelper.setUpdateRadius(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The order matters: handleNewRadius runs while the old radius is still persisted, so
            // shouldHandleNewLocation sees, for example, 30 against a stored 50 and triggers a new
            // search; only afterwards is 30 saved.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCurrentCircumValue = mHelper.setUpdateRadius(seekBar);
                handleNewRadius(mDefaultCircumSearch);
                PersistenceLogicController.persistInt(getContext(), "circumValue", mCurrentCircumValue);
            }
        });

        // Restores the last radius, or 50 if none is stored, and shows it as text through the
        // helper.
        mCurrentCircumValue = PersistenceLogicController.getInt(getContext(), "circumValue", 50);
        slider.setProgress(mCurrentCircumValue);
        slider.setEnabled(mConnected);
        currentValue.setText(mHelper.getCurrentRadius(mCurrentCircumValue));
    }

    /**
     * Checks GPS and permission, then, only if Play services are available and permission is held,
     * builds a new location client, checks location settings and connects. onConnected continues
     * from there.
     */
    private void initializeComponents() {
        mHelper.checkGps(getActivity());
        mHasPermission = checkUserPermission();

        if (mHelper.checkGooglePlayServices(getActivity()) && mHasPermission) {
            // A client from an earlier call is stopped and disconnected first, so two clients
            // never deliver updates at once.
            if (mGoogleApiClient != null) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // Asks for high-accuracy fixes every 6000 ms, no faster than every 2000 ms, and only
            // after a move of at least 1000 m.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(6000);
            mLocationRequest.setFastestInterval(2000);
            mLocationRequest.setSmallestDisplacement(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show manage location settings dialog
                                // Call startResolutionForResult to trigger the settings change dialog
                                status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // PendingIntent has been cancelled, do nothing
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });

            // Connecting leads to onConnected, which fetches the first location.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Returns true only if fine location is already granted; otherwise it starts the permission
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkUserPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ACCESS_FINE_LOCATION: {
                // When granted, setup is repeated with permission. When denied, the map is still
                // loaded, but onMapReady draws no circle or markers because it needs both a
                // location and the permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mHasPermission = true;
                    initializeComponents();
                } else {
                    mMapView.getMapAsync(this);
                }
            }
        }
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_circumsearch);
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.circumSearchView_title);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_CIRCUMSEARCH;
    }

    /**
     * Redraws the whole map: clear() removes the old circle and markers, and then, given a
     * location and permission, the radius circle is drawn, the camera fitted and the markers
     * restored or a new search started.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.clear();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Centres the camera on the last known position, fitted to the current radius with
                // 5 px padding, instead of the default button action.
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mHelper.toBounds(latLng, mCurrentCircumValue * 1000), 5));
                return true;
            }
        });

        mMap = googleMap;

        if (mLocation != null && checkUserPermission()) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // For example, a value of 50 becomes a circle and camera bounds of 50000 m around the
            // position.
            int radius = mCurrentCircumValue * 1000;
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            googleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .strokeColor(ContextCompat.getColor(getContext(), R.color.color_indigo_400))
                    .fillColor(ContextCompat.getColor(getContext(), R.color.color_blue_100_overlay))
                    .strokeWidth(5));

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mHelper.toBounds(latLng, radius), 5));

            // A selected marker left over from a restore means the cached results are re-added and
            // the matching marker, found by tag equality, is reselected without a new search.
            if (mSelectedMarker != null) {
                setMarkers(mMarkerSearchList);
                for (Marker m : mMarkerList) {
                    if (m.getTag().equals(mSelectedMarker)) {
                        selectMarker(m);
                        break;
                    }
                }
            } else {
                executeCircumSearch();
            }
        }
    }

    /**
     * Appends one marker per result to the map and to mMarkerList; it does not clear mMarkerList,
     * which happens in handleNewLocation. It does nothing before the map is ready.
     */
    private void setMarkers(List<CircumSearchMarkerParcelable> markerList) {
        if (mMap == null)
            return;

        // Sorts mMarkerSearchList in place by display name, ignoring case. Callers pass this same
        // list, so markers are added in sorted order and list positions match mMarkerList indexes.
        Collections.sort(mMarkerSearchList, new Comparator<CircumSearchMarkerParcelable>() {
            @Override
            public int compare(CircumSearchMarkerParcelable o1, CircumSearchMarkerParcelable o2) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            }
        });

        for (CircumSearchMarkerParcelable marker : markerList) {
            LatLng latLng = new LatLng(marker.lat, marker.lng);

            // Each marker gets a custom bitmap built from its entity; selectMarker and onMapClick
            // rebuild the same icon to undo the blue highlight.
            Marker createdMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(mHelper.createCustomMarker(marker.entity))));
            createdMarker.setTag(marker);
            mMarkerList.add(createdMarker);

        }

        mMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void onResumeFragment() {
        if (mMapView != null) {
            mMapView.onResume();
        }

        super.onResumeFragment();

        if (getView() != null) {
            final TextView showMapsList = (TextView) getView().findViewById(R.id.show_maps_list_button);

            showMapsList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsed becomes expanded. Expanded drops back to a 120 dp peek of the
                    // marker details if a marker is selected, or hides the sheet if not. Any other
                    // state opens the peek or the full list on the same rule.
                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        if (mIsMarkerState) {
                            mBottomSheetBehavior.setPeekHeight(Utilities.dp2px(getContext(), 120));
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    } else {
                        if (mIsMarkerState) {
                            mBottomSheetBehavior.setPeekHeight(Utilities.dp2px(getContext(), 120));
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                }
            });
        }

        // From here on, connectivity changes and search results reach update().
        DefaultObservable.getInstance().addObserver(this);

        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPauseFragment() {
        // The map view is paused only when it reports itself activated.
        if (mMapView != null && mMapView.isActivated()) {
            mMapView.onPause();
        }

        super.onPauseFragment();

        if (getView() != null) {
            final TextView showMapsList = (TextView) getView().findViewById(R.id.show_maps_list_button);
            showMapsList.setOnClickListener(null);
        }

        DefaultObservable.getInstance().deleteObserver(this);
        // Location updates stop while paused; onResumeFragment reconnects the client, and
        // onConnected fetches a location again.
        stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        // The observer is also removed here, in case the fragment is destroyed without a pause
        // callback.
        DefaultObservable.getInstance().deleteObserver(this);
        if (mMapView != null)
            mMapView.onDestroy();

        super.onDestroy();
        mGoogleApiClient = null;
        mLocationRequest = null;

        // The selected search is saved by display name, which initializeSearchDropDownList matches
        // to preselect it next time.
        if (mDefaultCircumSearch != null)
            PersistenceLogicController.persistString(getContext(), "circumSearch", mDefaultCircumSearch.displayName);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null)
            mMapView.onSaveInstanceState(new Bundle());
        super.onSaveInstanceState(outState);

        // The small values go into the Bundle, while the result list is put into the
        // retained-fragment cache read back in onCreateView.
        outState.putBoolean("markerState", mIsMarkerState);
        outState.putParcelable("location", mLocation);
        outState.putParcelable("selectedMarker", mSelectedMarker);
        SaveListStateCache cache = new SaveListStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache();
        cache.put("markerSearchList", mMarkerSearchList);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        boolean tempVar = Utilities.isReachable(getActivity());
        if (mConnected != tempVar) {
            // Going offline only shows a message. Coming online repeats the location setup that
            // onCreateView skipped or that failed while offline.
            if (mConnected) {
                Toast.makeText(getContext(), getString(R.string.switchToOffline_message), Toast.LENGTH_SHORT).show();
            } else {
                initializeComponents();
            }

            SeekBar sb = (SeekBar) getView().findViewById(R.id.native_circum_search_radius_slider);
            sb.setEnabled(tempVar);
            mConnected = tempVar;
        }

        if (arg instanceof CircumSearchResultContainerParcelable) {
            mMarkerSearchList = ((CircumSearchResultContainerParcelable) arg).marker;
            setMarkers(mMarkerSearchList);
            mHelper.fillBottomSheetWithInitialData(this, mMarkerSearchList);

            // A fresh result set starts in list mode with the sheet hidden, so the button offers
            // to show the list.
            mIsMarkerState = false;

            TextView titleView = getView().findViewById(R.id.show_maps_list_button);
            titleView.setText(getResources().getString(R.string.circumSearchView_showList));
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // The loading dialog shown by executeCircumSearch is closed on any notification, with or
        // without results.
        if (mProcessSpinner != null && mProcessSpinner.isShowing()) {
            mProcessSpinner.dismiss();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handleNewLocation(location);
    }

    /**
     * Uses the last known location if one exists; otherwise it asks for updates, which arrive in
     * onLocationChanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && mGoogleApiClient.isConnected()) {

            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (currentLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                // Passes the current search so that shouldHandleNewLocation can skip the work when
                // neither search, radius nor position has changed since the last run.
                handleNewLocation(currentLocation, mDefaultCircumSearch);
            }
        }
    }

    /**
     * Passing a null search makes shouldHandleNewLocation return true, so every fix from the
     * update stream redraws and searches again.
     */
    private void handleNewLocation(Location location) {
        handleNewLocation(location, null);
    }

    /**
     * Resets the selection and both marker lists, then reloads the map, whose onMapReady starts a
     * new search because mSelectedMarker is now null.
     */
    private void handleNewLocation(Location location, SearchParcelable search) {
        if (shouldHandleNewLocation(location, search)) {
            mLocation = location;

            if (mMarkerList != null) {
                mMarkerList.clear();
            }

            mMarker = null;
            mSelectedMarker = null;

            if (mMarkerSearchList != null) {
                mMarkerSearchList.clear();
            }
            mMapView.getMapAsync(this);
        }
    }

    // A new search is needed when the search, the radius or the position has changed
    private boolean shouldHandleNewLocation(Location location, SearchParcelable search) {
        // True on a null search, a different search id, a radius that differs from the saved one,
        // no previous location, or a shifted coordinate. Exact double comparison means any change,
        // however small, counts as a new position.
        return (search == null ||
                !search.id.equals(mDefaultCircumSearch.id) ||
                mCurrentCircumValue != PersistenceLogicController.getInt(getContext(), "circumValue", 50) ||
                mLocation == null ||
                location.getLongitude() != mLocation.getLongitude() ||
                location.getLatitude() != mLocation.getLatitude());
    }

    /**
     * Runs only with permission and a connected client; otherwise the change waits until
     * onConnected, which passes mDefaultCircumSearch.
     */
    private void handleNewRadius(SearchParcelable search) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && mGoogleApiClient != null
                && mGoogleApiClient.isConnected()) {

            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (currentLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                handleNewLocation(currentLocation, search);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Removes this fragment as the listener for fused location updates; this only works while the
     * client is connected.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A resolvable failure opens the Play services resolution screen; otherwise only the error
        // code is logged and no location arrives.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
            }
        } else {
            Log.i("Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Does nothing until both a location and a search type are known. The loading dialog shown
     * here is closed in update().
     */
    private void executeCircumSearch() {
        if (mLocation == null || mDefaultCircumSearch == null)
            return;

        mProcessSpinner.show();
        // The radius is passed in kilometres, unlike the metre value used for the map circle.
        executeCommand(new ExecuteCircumSearchCommand(mLocation, mCurrentCircumValue, mDefaultCircumSearch));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectMarker(marker);
        return false;
    }

    /**
     * Switches the sheet to a 120 dp peek with the marker's details, highlights the marker in blue
     * and restores the previous marker's custom icon.
     */
    private void selectMarker(Marker marker) {
        mIsMarkerState = true;
        mBottomSheetBehavior.setPeekHeight(Utilities.dp2px(getContext(), 120));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        TextView titleView = getView().findViewById(R.id.show_maps_list_button);
        titleView.setText(getResources().getString(R.string.circumSearchView_moreInfo));

        final TextView backListButtonView = getView().findViewById(R.id.back2maps_list_view);
        backListButtonView.setVisibility(mIsMarkerState ? View.VISIBLE : View.GONE);
        CardView radiusSlider = getView().findViewById(R.id.cardView_radius_slider);
        radiusSlider.setVisibility(View.GONE);

        if (backListButtonView.getVisibility() == View.VISIBLE) {
            // The back button rebuilds the list from the marker tags in mMarkerList order, which
            // is the sorted order, then leaves marker mode and opens the full list with no peek.
            backListButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList<CircumSearchMarkerParcelable> modelList = new ArrayList<>();
                    for (Marker marker : mMarkerList) {
                        CircumSearchMarkerParcelable mo = (CircumSearchMarkerParcelable) marker.getTag();
                        modelList.add(mo);
                    }
                    mHelper.fillBottomSheetWithInitialData(CircumSearchLevelFragment.this, modelList);

                    mIsMarkerState = false;
                    mBottomSheetBehavior.setPeekHeight(0);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    backListButtonView.setVisibility(View.INVISIBLE);
                }
            });
        }

        mSelectedMarker = (CircumSearchMarkerParcelable) marker.getTag();
        mHelper.fillBottomSheetWithData(mSelectedMarker, getView(), getRetainedVO());
        marker.setIcon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

        // The old marker keeps its highlight if it is the same marker object or its tag is equal;
        // otherwise it gets its custom icon back.
        if (mMarker != null && mMarker.getTag() instanceof CircumSearchMarkerParcelable && !mMarker.getTag().equals(marker.getTag())) {
            mMarker.setIcon(BitmapDescriptorFactory
                    .fromBitmap(mHelper.createCustomMarker((((CircumSearchMarkerParcelable) mMarker.getTag())).entity)));
        }

        mMarker = marker;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mMarker != null && mMarker.getTag() instanceof CircumSearchMarkerParcelable) {
            mMarker.setIcon(BitmapDescriptorFactory
                    .fromBitmap(mHelper.createCustomMarker((((CircumSearchMarkerParcelable) mMarker.getTag())).entity)));
            mMarker = null;
        }

        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        CardView radiusSlider = getView().findViewById(R.id.cardView_radius_slider);
        radiusSlider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        final Marker marker = mMarkerList.get(position);
        marker.showInfoWindow();
        // Moves the camera to the marker over 200 ms before it is selected like a marker tap.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 200, null);

        selectMarker(marker);
    }
}
