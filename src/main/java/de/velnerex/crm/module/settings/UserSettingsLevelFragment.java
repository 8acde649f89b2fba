/*
 * Shows and edits per-user settings in a settings tab: login switches, a BCC mail address, app and
 * server versions, image and document cache limits and usage, compact tabs and a navigation
 * background picture. onViewCreated reads the stored app settings once, fills every section and
 * keeps the root view in mView. The later focus, dialog and activity-result callbacks all rely on
 * mView. Switch changes go through onCheckedChanged, text fields save when they lose focus through
 * CustomTextWatcher, and cache clearing waits for a confirm dialog whose positive click returns to
 * onDialogPositiveClick. A chosen picture is scaled, stored in the image cache under an MD5
 * checksum kept in preferences, and reloaded by that checksum.
 */
package de.velnerex.crm.module.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.localCache.AbstractFileCacheController;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.session.biometricAuthentication.CredentialOptionsType;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The fragment is its own listener for the three switches and for the confirm dialog, so one
 * onCheckedChanged and one onDialogPositiveClick dispatch on view id or dialog tag.
 */
public class UserSettingsLevelFragment extends AbstractLevelFragment implements CompoundButton.OnCheckedChangeListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {
    /**
     * These are the folder path parts under which the background picture lives in the image cache.
     * setBackgroundImage, saveBackgroundImage and resetImage must all pass the same three values,
     * or the picture is not found or removed.
     */
    public static final String FOLDER_ENTITY_NAME = "settings", FOLDER_PK_NAME = "usersettings", FOLDER_FIEDLNAME_NAME = "backgroundImage";
    /**
     * Root view from onViewCreated; it stays null until the view has been created, and the
     * callbacks that run after creation look up widgets through it.
     */
    View mView;


    /**
     * The tab index is stored as a string under "fragmentTag", so tab 3 becomes "3".
     */
    public static UserSettingsLevelFragment newInstance(int tabIndex) {
        UserSettingsLevelFragment fragment = new UserSettingsLevelFragment();
        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(tabIndex));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_level_user_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the stored app settings, defaulting to an empty string, and maps them to
        // AppSettingsParcelable. Its recipient address feeds the BCC field and its version info
        // feeds the server version line.
        String appSettings = PersistenceLogicController.getString(getContext(), "AppSettings", "");
        final AppSettingsParcelable appSettingsParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(appSettings, AppSettingsParcelable.class);
        // Must run before setBiometricLoginSwitch, which reads the checked state of the auto-login
        // switch set here to decide whether biometric login can be enabled.
        setAutoLoginSwitch(view);
        setBiometricLoginSwitch(view);
        setBccAddress(view, appSettingsParcelable.serviceRequestRecipient);
        setAppVersion(view);
        setServerVersion(view, GlobalSettingsActivity.getServerVersionInfo(appSettingsParcelable.versionInfo));
        setDocumentCache(view);
        setImageCache(view);
        setBackgroundImage(view);
        setCompactTabs(view);
        // Stored after every section is filled; saveImageCacheMaxSize, onActivityResult and the
        // dialog callback find widgets through it.
        mView = view;
    }

    /**
     * Fills the image part of the cache card. saveImageCacheMaxSize and saveBackgroundImage call
     * it again to refresh the card, and each call registers fresh listeners.
     */
    private void setImageCache(View view) {
        // Image and document fields sit on the same cache card, so both setters look up this one
        // container.
        View imageCache = view.findViewById(R.id.user_settings_cache_cardView);
        double usedCache = ImageCacheController.getInstance().getUsedCacheSizeInMB(getActivity());
        EditText maxCacheEditText = imageCache.findViewById(R.id.user_settings_image_cache_max_size);
        // Shows the configured limit; a typed limit is checked and saved only when the field loses
        // focus.
        maxCacheEditText.setText(String.valueOf(ImageCacheController.getInstance().getCacheSizeInMB(getContext())));
        maxCacheEditText.setOnFocusChangeListener(new CustomTextWatcher(maxCacheEditText));
        // The used size is measured once above and passed down, so the bar and the label show the
        // same value.
        setImageCacheSize(imageCache, usedCache);
        setCleanImageCacheButtonClickListener(imageCache);
    }

    /**
     * Does for the document cache what setImageCache does for images; saveDocumentCacheMaxSize
     * calls it again after storing a new limit.
     */
    private void setDocumentCache(View view) {
        View documentCache = view.findViewById(R.id.user_settings_cache_cardView);
        double usedCache = DocumentCacheController.getInstance().getUsedCacheSizeInMB(getActivity());
        EditText maxCacheEditText = documentCache.findViewById(R.id.user_settings_document_cache_max_size);
        maxCacheEditText.setText(String.valueOf(DocumentCacheController.getInstance().getCacheSizeInMB(getContext())));
        maxCacheEditText.setOnFocusChangeListener(new CustomTextWatcher(maxCacheEditText));
        setDocumentCacheSize(documentCache, usedCache);
        setCleanDocumentCacheButtonClickListener(documentCache);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before super tears the view down, while getView still returns the
        // view the keyboard belongs to.
        Utilities.hideKeyBoardFrom(getContext(), getView());
        super.onDestroyView();
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.mainMenuSection_settings);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.settings);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_SETTINGS;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the id of the switch that changed. The setters call setChecked before they
        // attach this listener, so filling the screen does not trigger it.
        switch (buttonView.getId()) {
            case R.id.pref_user_settings_biometric_login_switch:
                PersistenceLogicController.persistBoolean(getContext(), "biometric_login_enabled", isChecked);
                break;
            case R.id.pref_user_settings_auto_login_switch:
                // Auto-login lives in default shared preferences under "AutoLogin", the same key
                // setAutoLoginSwitch reads. The biometric and compact-tab flags go through
                // PersistenceLogicController instead.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("AutoLogin", isChecked).apply();
                // Re-evaluates the biometric switch, which is enabled only while auto-login is
                // checked. For example, turning auto-login off greys the biometric switch out, but
                // its stored value is left as it was.
                setBiometricLoginSwitch(getView());
                break;
            case R.id.pref_user_settings_compact_tab_switch:
                changeTabsTitle(isChecked);
                break;
        }
    }

    private void setAutoLoginSwitch(View view) {
        Switch switchButton = view.findViewById(R.id.pref_user_settings_auto_login_switch);
        switchButton.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("AutoLogin", false));
        // A missing preference falls back to WITH, so without a stored option the switch behaves
        // as WITH.
        CredentialOptionsType credentialOptionsType = CredentialOptionsType.valueOf(
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getString("credential_option_type", CredentialOptionsType.WITH.name()));
        // With AVOID the switch keeps its stored state but is disabled and gets no listener, so it
        // cannot change.
        if (credentialOptionsType.equals(CredentialOptionsType.AVOID)) {
            switchButton.setEnabled(false);
        } else {
            switchButton.setEnabled(true);
            switchButton.setOnCheckedChangeListener(this);
        }

    }

    private void setBiometricLoginSwitch(View view) {
        Switch autologinSwitch = view.findViewById(R.id.pref_user_settings_auto_login_switch);
        CredentialOptionsType credentialOptionsType = CredentialOptionsType.valueOf(
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getString("credential_option_type", CredentialOptionsType.WITH.name()));
        Switch switchButton = view.findViewById(R.id.pref_user_settings_biometric_login_switch);
        switchButton.setChecked(PersistenceLogicController.getBoolean(getContext(), "biometric_login_enabled", false));

        // Enabling needs all three: credential option WITH, auto-login checked and biometrics
        // available on the device. Otherwise the switch shows its stored value but cannot be
        // toggled.
        if (credentialOptionsType.equals(CredentialOptionsType.WITH) && autologinSwitch.isChecked() && Utilities.isBiometricAuthenticationAvailable(getContext())) {
            switchButton.setOnCheckedChangeListener(this);
            switchButton.setEnabled(true);
        } else {
            switchButton.setEnabled(false);
        }

    }


    private void setBccAddress(View view, String defaultBccAddress) {
        EditText editText = view.findViewById(R.id.pref_user_settings_mail_sending_text_field);
        String storedBccAddress = PersistenceLogicController.getString(getContext(), "serviceRequestMail", "");
        // A stored address wins. An empty stored value falls back to the recipient from the app
        // settings, so with nothing saved yet the server-provided address is shown.
        editText.setText(storedBccAddress.isEmpty() ? defaultBccAddress : storedBccAddress);
        // The address is saved only when the field loses focus, not on each keystroke.
        editText.setOnFocusChangeListener(new CustomTextWatcher(editText));
    }

    private void setCompactTabs(View view) {
        Switch switchButton = view.findViewById(R.id.pref_user_settings_compact_tab_switch);
        switchButton.setChecked(PersistenceLogicController.getBoolean(getContext(), "useCompactTabs", false));
        switchButton.setOnCheckedChangeListener(this);
    }

    private void changeTabsTitle(boolean isChecked) {
        // The flag is persisted before the reload command runs, so the rebuilt tabs read the new
        // value.
        PersistenceLogicController.persistBoolean(getContext(), "useCompactTabs", isChecked);

        // Asks the retained fragment's command controller to rebuild the level container tabs, so
        // the compact or full titles take effect at once.
        getRetainedVO().mRetainedFragment.getCommandLogicController().createCommandChain(getRetainedVO().mRetainedFragment, new ReloadLevelContainerTabsCommand());
    }

    private void setAppVersion(View view) {
        Context context = view.getContext();
        TextView textView = view.findViewById(R.id.pref_user_settings_app_version);
        String packageName = context.getPackageName();
        // This fallback is shown if the package lookup fails.
        String versionName = "1.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView.setText(versionName);
        // Easter egg: tapping the version ten times crashes the app on demand
        textView.setOnClickListener(new View.OnClickListener() {
            // The counter lives in this listener instance, so it keeps counting across taps but
            // starts at zero again when the view is recreated.
            int times = 0;
            @Override
            public void onClick(View v) {
                times++;
                // Warns on the eighth and ninth tap: the ninth tap says "one" left and the eighth
                // says "two".
                if (times == 9 || times == 8) {
                    String reminder = times == 9 ? "one" : "two";
                    Toast.makeText(getContext(), "Only " + reminder + " time left until crash!", Toast.LENGTH_SHORT).show();
                }
                if (times == 10) {
                    // The reset comes before the throw, since nothing after the throw runs.
                    times = 0;
                    throw new RuntimeException("This is a crash");
                }
            }
        });
    }

    private void setServerVersion(View view, String serverVersion) {
        TextView textView = view.findViewById(R.id.pref_user_settings_server_version);
        // The text arrives already formatted by GlobalSettingsActivity.getServerVersionInfo in
        // onViewCreated.
        textView.setText(serverVersion);
    }

    private void setBackgroundImage(View view) {
        // An empty checksum means no picture has been saved, or the last one was reset.
        String checksum = PersistenceLogicController.getString(getContext(), "background_picture_checksum", "");
        Drawable result = ImageCacheController.resolveImage(getContext(),FOLDER_ENTITY_NAME,FOLDER_PK_NAME,FOLDER_FIEDLNAME_NAME,checksum);
        // addMenu is true so the tap menu is attached even when no picture was resolved.
        setImageToView(result, view, true);

    }

    private void setImageToView(Drawable drawable, View view, boolean addMenu) {
        ImageView imageView = view.findViewById(R.id.pref_user_settings_imageView);
        // The menu listener is attached before the null check, so tapping the default image still
        // opens the menu. onActivityResult passes false because the listener already exists.
        if (addMenu)
            imageView.setOnClickListener(new OnMenuItemClickListener(getContext()));
        if (drawable == null)
            return;
        imageView.setImageDrawable(drawable);
        // A transparent background shows a loaded picture as is; resetImage puts colorPrimary
        // behind the default image instead.
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * Opens the picture popup menu on tap and routes its three entries to gallery, camera or
     * reset.
     */
    private class OnMenuItemClickListener implements View.OnClickListener {
        Context mContext;

        OnMenuItemClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View view) {

            // getContext returns null when the fragment was not attached as the listener was
            // built; no menu is shown then.
            if (mContext == null)
                return;
            // Applies the PopupMenu style by wrapping the context. The wrapper replaces mContext,
            // so each later tap wraps it again.
            mContext = new ContextThemeWrapper(mContext, R.style.PopupMenu);
            PopupMenu popupMenu = new PopupMenu(mContext, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_background_image, popupMenu.getMenu());
            Menu menu = popupMenu.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Each title is rebuilt as a span with centred alignment over its full length; a
                // 7-character title gets the span from 0 to 7.
                SpannableString spanString = new SpannableString(item.getTitle());
                spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spanString.length(), 0);
                item.setTitle(spanString);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_open_image_photos:
                            getImageFromGallery();
                            break;
                        case R.id.menu_open_image_camera:
                            getImageFromCamera();
                            break;
                         case R.id.menu_image_reset:
                            resetImage();
                            break;
                        default:
                            break;
                    }
                    // Returns true for every item, unknown ones included, marking the click as
                    // handled.
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    // return ResultCode is RESULT_OK and the data Intent has the picture in the .getData() method
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 must equal RESULT_LOAD_IMG in onActivityResult, which routes the result
        // on it.
        final int RESULT_LOAD_IMG = 1;
        startActivityForResult(intent, RESULT_LOAD_IMG);
    }

    // return ResultCode is RESULT_OK and the data Intent has the picture in the Extras on getExtras().get("data")
    private void getImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 0 must equal RESULT_IMAGE_CAPTURE in onActivityResult.
        final int RESULT_IMAGE_CAPTURE = 0;
        // If no app handles image capture, nothing is started and the menu tap has no effect.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, RESULT_IMAGE_CAPTURE);
    }

    private void resetImage() {
        // Header view 0 of the navigation drawer holds the background that mirrors the chosen
        // picture, so a reset updates both places.
        ConstraintLayout headerView = (ConstraintLayout) getRetainedVO().mCursorMainFragment.mNavigationView.getHeaderView(0).findViewById(R.id.navigationBackground);
        ImageView imageView = mView.findViewById(R.id.pref_user_settings_imageView);
        // The same default drawable is set on the settings preview and the drawer header.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.cursor);
        imageView.setImageDrawable(drawable);
        headerView.setBackground(drawable);
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        String checksum = PersistenceLogicController.getString(getContext(), "background_picture_checksum", "");
        // Without a stored checksum there is no picture: removeImage would take the folder itself
        // for the file and count its size off the used cache size.
        if (!Utilities.isEmpty(checksum))
            ImageCacheController.removeImage(getContext(), checksum, FOLDER_ENTITY_NAME, FOLDER_PK_NAME, FOLDER_FIEDLNAME_NAME);
        // Cleared in every case, so setBackgroundImage later resolves nothing and shows the
        // default.
        PersistenceLogicController.persistString(getContext(), "background_picture_checksum", "");
    }

    /**
     * Listens for focus changes despite the name: text is saved when the field loses focus.
     */
    private class CustomTextWatcher implements View.OnFocusChangeListener {
        EditText mEditText;

        CustomTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus needs no action; only leaving the field saves.
            if (hasFocus || mEditText == null)
                return;
            String text = mEditText.getText().toString();
            // Empty input is ignored and the previous stored value stays; clearing the BCC field
            // and leaving it saves nothing.
            if (text.isEmpty())
                return;

            // Routes on the id of the field the watcher was built for, so one class serves the
            // mail field and both cache limits.
            switch (mEditText.getId()) {
                case R.id.pref_user_settings_mail_sending_text_field:
                    saveBccAddress(text);
                    return;
                case R.id.user_settings_image_cache_max_size:
                    saveImageCacheMaxSize(text);
                    return;
                case R.id.user_settings_document_cache_max_size:
                    saveDocumentCacheMaxSize(text);
                    return;
            }

        }
    }

    private void saveBccAddress(String text) {
        // Writes the address to two stores. "serviceRequestMail" is the value setBccAddress reads
        // back; "bccImporterAddress" goes to the default preferences.
        PersistenceLogicController.persistString(getContext(), "serviceRequestMail", text);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("bccImporterAddress", text).apply();
    }

    private void saveImageCacheMaxSize(String text) {
        // A limit below the space already in use is refused. With 12.4 MB used, typing 10 restores
        // the stored limit in the field; typing 20 is saved and the card is redrawn.
        int cacheMaxSize = Integer.parseInt(text);
        if (cacheMaxSize < ImageCacheController.getInstance().getUsedCacheSizeInMB(getActivity())) {
            EditText maxCacheEditText = mView.findViewById(R.id.user_settings_cache_cardView).findViewById(R.id.user_settings_image_cache_max_size);
            maxCacheEditText.setText(String.valueOf(ImageCacheController.getInstance().getCacheSizeInMB(getContext())));
            return;
        }
        ImageCacheController.getInstance().setCacheSizeInMB(getContext(), cacheMaxSize);
        // Refreshes the card after storing, so the field, bar and colour reflect the new limit.
        setImageCache(mView);
    }

    private void saveDocumentCacheMaxSize(String text) {
        // Same rule as for the image limit, checked against the document cache's used size.
        int cacheMaxSize = Integer.parseInt(text);
        if (cacheMaxSize < DocumentCacheController.getInstance().getUsedCacheSizeInMB(getActivity())) {
            EditText maxCacheEditText = mView.findViewById(R.id.user_settings_cache_cardView).findViewById(R.id.user_settings_document_cache_max_size);
            maxCacheEditText.setText(String.valueOf(DocumentCacheController.getInstance().getCacheSizeInMB(getContext())));
            return;
        }
        DocumentCacheController.getInstance().setCacheSizeInMB(getContext(), cacheMaxSize);
        setDocumentCache(mView);
    }


    private void setCleanImageCacheButtonClickListener(View view) {
        ImageView imageView = view.findViewById(R.id.user_settings_image_delete);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only when something is cached; with an empty cache the tap does nothing.
                // "crmImages" is the tag onDialogPositiveClick compares against.
                if (ImageCacheController.getInstance().getUsedCacheSizeInMB(getActivity()) > 0)
                    askUserCacheDeletion("crmImages");
            }
        });

    }

    private void setCleanDocumentCacheButtonClickListener(View view) {
        ImageView imageView = view.findViewById(R.id.user_settings_document_delete);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check for documents; the tag "crmDocs" selects the document branch in
                // onDialogPositiveClick.
                if (DocumentCacheController.getInstance().getUsedCacheSizeInMB(getActivity()) > 0)
                    askUserCacheDeletion("crmDocs");
            }
        });
    }

    private void setImageCacheSize(View view, double usedSize) {
        ImageCacheController imageCacheController = ImageCacheController.getInstance();
        ProgressBar progressBar = view.findViewById(R.id.user_settings_image_progressbar);
        // The bar's scale is whole megabytes from getMaxCacheSizeInMB, cast down. Usage is rounded
        // to the nearest megabyte, so 12.6 MB used shows as 13.
        progressBar.setMax((int) imageCacheController.getMaxCacheSizeInMB(getContext()));
        progressBar.setProgress((int) Math.round(usedSize));
        setProgressColor(progressBar, imageCacheController);

        TextView textView = view.findViewById(R.id.user_settings_image_cache_current_size);
        textView.setText(getUsedCacheSize(usedSize));

    }

    private void setDocumentCacheSize(View view, double usedSize) {
        DocumentCacheController documentCacheController = DocumentCacheController.getInstance();
        ProgressBar progressBar = view.findViewById(R.id.user_settings_document_progressbar);
        progressBar.setMax((int) documentCacheController.getMaxCacheSizeInMB(getContext()));
        progressBar.setProgress((int) Math.round(usedSize));
        setProgressColor(progressBar, documentCacheController);

        TextView textView = view.findViewById(R.id.user_settings_document_cache_current_size);
        textView.setText(getUsedCacheSize(usedSize));

    }

    private void setProgressColor(ProgressBar progressBar, AbstractFileCacheController cacheController) {
        // The thresholds treat the returned usage as a fraction. 0.8 and above is red, 0.4 up to
        // 0.8 is orange and below 0.4 is green, so 0.5 gives orange.
        double usage = cacheController.getCacheUsageInPercent(getActivity());
        int green = Color.rgb(53, 108, 49);
        int orange = Color.rgb(210, 124, 16);
        int red = Color.rgb(210, 39, 7);
        int color;
        if (usage >= 0.8)
            color = red;
        else if (usage >= 0.4)
            color = orange;
        else
            color = green;
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        progressBar.setProgressTintList(colorStateList);
        // The track uses the same colour at alpha 204 of 255, about 80 percent opacity, so it
        // reads as a lighter shade of the bar.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 204)));

    }

    private String getUsedCacheSize(double usedSize) {
        // String.format uses the default locale, so 12.4 becomes "12.40", or "12,40" in a German
        // locale, before it goes into the cacheSettings_usage text.
        return getResources().getString(R.string.cacheSettings_usage, String.format("%.2f", usedSize));
    }

    private void saveBackgroundImage(Bitmap image) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] pictureData;
        // PNG is lossless, so the quality value 100 does not change the output bytes.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        pictureData = stream.toByteArray();

        // The MD5 of the PNG bytes names the cached file. It is stored as
        // "background_picture_checksum", which setBackgroundImage and resetImage use to find the
        // file again.
        String fileChecksum = Utilities.md5(pictureData);
        PersistenceLogicController.persistString(getContext(), "background_picture_checksum", fileChecksum);
        ImageCacheController.getInstance().writeToImageCache(getContext(),FOLDER_ENTITY_NAME,FOLDER_PK_NAME,FOLDER_FIEDLNAME_NAME,fileChecksum,pictureData);
        // Refreshes the image-cache card, because the new picture adds to its used size.
        setImageCache(mView);
    }

    private Bitmap scaleBackgroundImage(Bitmap bitmap) {
        int width = getResources().getDimensionPixelSize(R.dimen.background_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.background_image_height);
        // Each side drops to half the target size when the source is smaller on that side; a
        // target width of 1080 with an 800-pixel-wide source gives 540. The two sides are set
        // independently, so the source's aspect ratio is not kept.
        if (width > bitmap.getWidth())
            width = width / 2;
        if (height > bitmap.getHeight())
            height = height / 2;
        // filter false scales without bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These local codes must equal the ones passed in getImageFromGallery and
        // getImageFromCamera.
        final int RESULT_LOAD_IMG = 1;
        final int RESULT_IMAGE_CAPTURE = 0;
        Bitmap resultBitmap = null;
        switch (requestCode) {
            case RESULT_LOAD_IMG:
                // A cancelled pick leaves resultBitmap null, and then nothing is saved or shown.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null)
                        try {
                            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                            // decodeStream returns null for content it cannot decode as an image,
                            // and that case is skipped.
                            Bitmap imageMap = BitmapFactory.decodeStream(inputStream);
                            if (imageMap != null)
                                resultBitmap = scaleBackgroundImage(imageMap);
                        } catch (FileNotFoundException e) {
                            Log.e("Picture Uploading", "Error while Uploading picture");
                        }
                }
                break;
                //Image from Camera
            case RESULT_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Without an output file in the intent, the camera app returns a small
                        // bitmap in the "data" extra.
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        if (bitmap != null)
                            resultBitmap = scaleBackgroundImage(bitmap);
                    }
                }
                break;

        }

        BitmapDrawable finaldrawable = null;
        if (resultBitmap != null) {
            // The picture is saved to the cache before it is shown, so a later setBackgroundImage
            // finds it by checksum.
            saveBackgroundImage(resultBitmap);
            finaldrawable = new BitmapDrawable(getResources(), resultBitmap);
        }

        //Send ImageView to user
        if (finaldrawable != null) {
            // addMenu is false because setBackgroundImage already attached the tap menu.
            setImageToView(finaldrawable, mView, false);
        }
    }

    private void askUserCacheDeletion(String dialogTag) {
        DialogConfigurationVO dialogConfigurationVO = new DialogConfigurationVO();
        // The fragment's own tag and the cache tag go with the dialog. onDialogPositiveClick tells
        // the two caches apart by "crmImages" and "crmDocs".
        dialogConfigurationVO.mDialogTagForListener = getTag();
        dialogConfigurationVO.mDialogCallerId = dialogTag;
        // Placeholder has to be always in the message, therefore no crash should be caused
        dialogConfigurationVO.mMessage = getString(R.string.userSettings_clearCache_message, dialogTag.equals("crmImages") ? getString(R.string.cache_crmImages_title) : getString(R.string.cache_crmDocs_title));
        dialogConfigurationVO.mTitle = getString(R.string.userSettings_clearCache_title);
        dialogConfigurationVO.mPositiveButtonText = getString(R.string.yes);
        dialogConfigurationVO.mNegativeButtonText = getString(R.string.cancel);

        // The popup is shown through the global command controller with the retained fragment as
        // owner; the answer comes back in onDialogPositiveClick.
        CommandLogicController.getINSTANCE().createCommandChain(getRetainedVO().mRetainedFragment, new HandlePopupCommand(dialogConfigurationVO));
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        super.onDialogPositiveClick(dialog);
        if (dialog.getTag().equals("crmImages")) {
            // The background picture is stored through the image cache, so after clearing it the
            // bar is set to zero. resetImage then brings back the default picture and clears the
            // checksum.
            ImageCacheController.cleanupImageCache(getContext(), true);
            setImageCacheSize(mView, 0);
            resetImage();
        } else if (dialog.getTag().equals("crmDocs")) {
            DocumentCacheController.cleanupDocumentCache(getContext(), true);
            // The bar is set to zero without measuring the cache again, so the label reads 0.00.
            setDocumentCacheSize(mView, 0);
        }
    }
}
