package de.velnerex.crm.module.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.session.LoginStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.preferences.CustomTextViewConnectionSettingsInhousePreference;
import de.velnerex.crm.module.view.preferences.CustomTextViewVersionPreference;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.List;
import java.util.Map;

public class GlobalSettingsActivity extends AppCompatPreferenceActivity {

	public static final String CONNECTION_SETTINGS_SERVER_NAME = "serverName";
	public static final String CONNECTION_SETTINGS_PORT_RANGE = "serverPort";
	public static final String CONNECTION_SETTINGS_INHOUSE = "connectionSettingsInhouse";
	public static final String PREF_HEADER_CONNECTION_SETTINGS = "pref_header_connection_settings";
	public static final String PREF_HEADER_CONNECTION_SETTINGS_INHOUSE = "pref_header_connection_settings_inhouse";
	public static final String CONNECTION_SETTINGS_BCC_IMPORTER_ADDRESS = "bccImporterAddress";
	public static final String PREF_HEADER_MAIL_SENDING = "pref_header_mail_sending_settings";
	public static final String USER_LOGGING = "userLogging";
	public static final String PREF_HEADER_LOGGING = "pref_header_logging_settings";
	public static final String PREF_HEADER_VERSION_INFORMATION = "pref_header_version_info";
	public static final String VERSION_INFORMATION = "versionInformation";

	/**
	 * A preference value change listener that updates the preference's summary to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// value must be non-null, or toString throws; callers pass a stored string or boolean
			// with a non-null default.
			String stringValue = value.toString();

			// Switches keep their own summary text; only non-switch preferences show their value
			// as the summary.
			if(!(preference instanceof SwitchPreference)) {
				preference.setSummary(stringValue);
			}
			return true;
		}
	};

	/**
	 * Helper method to determine if the device has an extra-large screen. For example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// The mask keeps only the screen size bits, and the size constants are ordered from small
		// to extra-large, so >= also accepts any larger size class.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary
	 * (line of text below the preference title) is updated to reflect the value. The summary is also immediately
	 * updated upon calling this method. The exact display format is dependent on the type of preference.
	 *
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// check if preference is a switch and react accoordingly
		if(preference instanceof SwitchPreference) {
			// A switch's summary is never changed by the shared listener, so passing the stored
			// boolean only runs the listener for symmetry. The default here is true, while
			// initLoggingPref reads the same key with a default of false.
			sBindPreferenceSummaryToValueListener.onPreferenceChange(
					preference,
					PreferenceManager.getDefaultSharedPreferences(preference.getContext()).
							getBoolean(preference.getKey(), true));

		} else {
			// Trigger the listener immediately with the preference's current value.
			sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
					PreferenceManager.getDefaultSharedPreferences(preference.getContext()).
							getString(preference.getKey(), ""));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar home button behaves like the system back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after the base activity has created its list view, which addPreferencesFromResource
		// populates.
		setupSimplePreferencesScreen();
	}

	/**
	 * Shows the simplified settings UI if the device configuration dictates
	 * that a simplified, single-pane UI should be shown.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// On extra-large screens the headers and fragments build the UI instead, so adding
		// preferences here as well would show them twice.
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'connection settings' preferences, and a corresponding header.
		if(ConnectionSettings.isInhouseMode()) {
			addPreferencesFromResource(R.xml.pref_connection_settings_inhouse);

			CustomTextViewConnectionSettingsInhousePreference connectionSettingsInhousePreference = (CustomTextViewConnectionSettingsInhousePreference) findPreference(CONNECTION_SETTINGS_INHOUSE);
			initConnectionSettingsInhousePref(connectionSettingsInhousePreference, getBaseContext());
		} else {
			addPreferencesFromResource(R.xml.pref_connection_settings);

			// Bind the summaries of EditText/List/Dialog/Ringtone preferences to their values. When their values change,
			// their summaries are updated to reflect the new value, per the Android Design guidelines.
			bindPreferenceSummaryToValue(findPreference(CONNECTION_SETTINGS_SERVER_NAME));
			bindPreferenceSummaryToValue(findPreference(CONNECTION_SETTINGS_PORT_RANGE));
		}

		// Each findPreference call below must follow the addPreferencesFromResource that declares
		// its key, otherwise it finds nothing and the next call fails on null.
		addPreferencesFromResource(R.xml.pref_mail_sending);
		Preference bccImporterAddressPreference = findPreference(CONNECTION_SETTINGS_BCC_IMPORTER_ADDRESS);
		bindMailPreferenceSummaryToValue(bccImporterAddressPreference);
		initMailPref(getBaseContext(), bccImporterAddressPreference);

		addPreferencesFromResource(R.xml.pref_logging_setting);
		SwitchPreference userLoggingSwitchPreference = (SwitchPreference) findPreference(USER_LOGGING);
		bindPreferenceSummaryToValue(userLoggingSwitchPreference);
		initLoggingPref(userLoggingSwitchPreference, getBaseContext());

		addPreferencesFromResource(R.xml.pref_version_info);
		CustomTextViewVersionPreference version_preference = (CustomTextViewVersionPreference) findPreference(VERSION_INFORMATION);
		initVersionPref(version_preference, getBaseContext());

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this);
	}

	/**
	 * Determines whether the simplified single-pane settings UI should be shown, i.e. the device has no extra-large screen.
	 */
	private static boolean isSimplePreferences(Context context) {
		return !isXLargeTablet(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		// Headers are loaded only for the multi-pane layout; in the single-pane layout the list
		// stays empty and setupSimplePreferencesScreen supplies the content.
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers_global_settings, target);
		}
	}

	/**
	 * This method stops fragment injection in malicious applications.
	 * Make sure to deny any unknown fragments here.
	 */
	protected boolean isValidFragment(String fragmentName) {
		// Only fragment classes named here may be created from a header. A new settings fragment
		// must be added to this list, or opening it is refused.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| ConnectionSettingsPreferenceFragment.class.getName().equals(fragmentName)
				|| MailSendingPreferenceFragment.class.getName().equals(fragmentName)
				|| LoggingPreferenceFragment.class.getName().equals(fragmentName)
				|| VersionInfoPreferenceFragment.class.getName().equals(fragmentName);
	}

	/**
	 * This fragment shows connection preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class ConnectionSettingsPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);

			if(ConnectionSettings.isInhouseMode()) {
				// In the two-pane UI the header already names the section, so the category title
				// inside the fragment is blanked to avoid showing it twice.
				addPreferencesFromResource(R.xml.pref_connection_settings_inhouse);
				((PreferenceCategory) findPreference(PREF_HEADER_CONNECTION_SETTINGS_INHOUSE)).setTitle("");

				CustomTextViewConnectionSettingsInhousePreference connectionSettingsInhousePreference = (CustomTextViewConnectionSettingsInhousePreference) findPreference(CONNECTION_SETTINGS_INHOUSE);
				initConnectionSettingsInhousePref(connectionSettingsInhousePreference, getActivity().getBaseContext());
			} else {
				addPreferencesFromResource(R.xml.pref_connection_settings);
				((PreferenceCategory) findPreference(PREF_HEADER_CONNECTION_SETTINGS)).setTitle("");

				// Bind the summaries of EditText/List/Dialog/Ringtone preferences
				// to their values. When their values change, their summaries are
				// updated to reflect the new value, per the Android Design
				// guidelines.
				bindPreferenceSummaryToValue(findPreference(CONNECTION_SETTINGS_SERVER_NAME));
				bindPreferenceSummaryToValue(findPreference(CONNECTION_SETTINGS_PORT_RANGE));
			}
		}
	}

	public static void initConnectionSettingsInhousePref(CustomTextViewConnectionSettingsInhousePreference customTextViewConnectionSettingsInhousePreference, Context baseContext) {
		// Inhouse mode shows these fixed values; baseContext is not used.
		customTextViewConnectionSettingsInhousePreference.setServerName("https://inhouse.server.example:443/");
		customTextViewConnectionSettingsInhousePreference.setPortRange("10");
	}

	/**
	 * This fragment shows mail sending preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class MailSendingPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);

			addPreferencesFromResource(R.xml.pref_mail_sending);
			((PreferenceCategory) findPreference(PREF_HEADER_MAIL_SENDING)).setTitle("");

			Preference bccImporterAddressPreference = findPreference(CONNECTION_SETTINGS_BCC_IMPORTER_ADDRESS);
			// The listener sets the summary to the raw stored mail at once, so initMailPref
			// follows it to show the fallback address when nothing has been stored.
			bindMailPreferenceSummaryToValue(bccImporterAddressPreference);
			initMailPref(getActivity().getBaseContext(), bccImporterAddressPreference);
		}
	}

	private static void initMailPref(Context mContext, Preference bccImporterAddressPreference) {
		String defaultMail = "bcc_mailImport@crm.example";

		// The app settings are stored as one serialized string. They are parsed only when that
		// string is non-empty, so appSettings stays null when nothing has been stored.
		String as = PersistenceLogicController.getString(mContext, "AppSettings", "");
		AppSettingsParcelable appSettings = null;
		if(!Utilities.isEmpty(as)) {
			appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(as, AppSettingsParcelable.class);
		}

		String mail = PersistenceLogicController.getString(mContext, "serviceRequestMail", "");
		// A stored "serviceRequestMail" value takes priority over the recipient from the app
		// settings. The recipient is used only when no mail has been stored, and the built-in
		// address remains only when both are empty.
		if(appSettings != null && !appSettings.serviceRequestRecipient.isEmpty() && mail.isEmpty()) {
			defaultMail = appSettings.serviceRequestRecipient;
		} else {
			if(!mail.isEmpty()) {
				defaultMail = mail;
			}
		}
		// Sets the summary only; the value shown here is not written back to storage by this
		// method.
		bccImporterAddressPreference.setSummary(defaultMail);
	}

	/**
	 * This method binds the preference summary with the changed value in the EditTextPreference
	 * of the preference view to the value of the Settings saved in the sharedPreferences of the preference.
	 * @param preference
	 */
	private static void bindMailPreferenceSummaryToValue(Preference preference) {
		// Set the listener to write the value to the sharedPreferences
		preference.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String newMail = newValue.toString();
						// Edits are persisted under "serviceRequestMail", the same key
						// initMailPref reads, so later screens show the edited address ahead of
						// the app settings recipient.
						PersistenceLogicController.persistString(preference.getContext(), "serviceRequestMail", newMail);
						preference.setSummary(newMail);
						return true;
					}
				});

		// Trigger the listener immediately with the preference's current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PersistenceLogicController.getString(preference.getContext(), "serviceRequestMail", ""));
	}

	/**
	 * This fragment shows logging preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class LoggingPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);

			addPreferencesFromResource(R.xml.pref_logging_setting);
			((PreferenceCategory) findPreference(PREF_HEADER_LOGGING)).setTitle("");

			SwitchPreference userLoggingSwitchPreference = (SwitchPreference) findPreference(USER_LOGGING);
			bindPreferenceSummaryToValue(userLoggingSwitchPreference);
			initLoggingPref(userLoggingSwitchPreference, getActivity().getBaseContext());
		}
	}

	public static void initLoggingPref(SwitchPreference userLoggingSwitchPreference, Context baseContext) {
		// Reflects the stored logging flag, which defaults to off when it has never been set.
		userLoggingSwitchPreference.setChecked(PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean(USER_LOGGING, false));
	}

	/**
	 * This fragment shows version related preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class VersionInfoPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);

			addPreferencesFromResource(R.xml.pref_version_info);
			((PreferenceCategory) findPreference(PREF_HEADER_VERSION_INFORMATION)).setTitle("");

			CustomTextViewVersionPreference version_preference = (CustomTextViewVersionPreference) findPreference(VERSION_INFORMATION);
			initVersionPref(version_preference, getActivity().getBaseContext());
		}
	}

	public static void initVersionPref(CustomTextViewVersionPreference version_preference, Context baseContext) {
		String serverVersion = "";

		String as = PersistenceLogicController.getString(baseContext, "AppSettings", "");
		if(!Utilities.isEmpty(as)) {
			AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable(as, AppSettingsParcelable.class);
			// versionInfo is read from the parsed app settings, so the server version shown
			// depends on what was stored there.
			serverVersion = getServerVersionInfo(appSettings.versionInfo);

		} else {
			PersistenceLogicController.getString(baseContext, "serverVersion", "");
		}
		// serverVersion stays empty unless app settings were stored.
		version_preference.setServerVersion(serverVersion);

		try {
			// Flag 0 requests only the basic package info, which is enough for versionName.
			PackageInfo pInfo = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);

			version_preference.setAppVerion(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(GlobalSettingsActivity.class.getName(), "Error while resolving PackageManager!", e);
		}
	}

	public static String getServerVersionInfo(Map versionInfo) {
		// Builds the label from four map entries joined as "name main.service.sub"; with
		// productName "CRM", mainRelease 12, serviceRelease 3 and subRelease 1 this gives "CRM
		// 12.3.1". A missing key is appended as the text "null", since string concatenation turns
		// a null value into that word.
		return versionInfo.get("productName") + " " + versionInfo.get("mainRelease") + "." + versionInfo.get("serviceRelease") + "." + versionInfo.get("subRelease");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the settings screen notifies observers with LOGIN_UPDATED, so changed connection
		// or logging settings can be picked up elsewhere.
		DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_UPDATED);
	}

}
