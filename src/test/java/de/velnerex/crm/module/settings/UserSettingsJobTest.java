/*
 * Robolectric tests that drive the user settings level through the real main screen. Each test
 * opens the main screen, taps Settings in the drawer and acts on the settings views, then checks
 * the effect in shared preferences, in the persistence controller, in files under the app's files
 * directory or on other screens. openUserSettings must come first in each test, because it waits
 * until the settings fragment has a view. The other helpers (type, confirm, choose,
 * pickFromGallery, drawerBackground) wait or idle the main looper, so that work posted by a click
 * has run before anything is asserted.
 */
package de.velnerex.crm.module.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** The user settings that the drawer's Settings item opens on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingsJobTest {

    /**
     * Relative to getFilesDir(). While a picture is set, the image tests expect exactly one file
     * here, named after the stored checksum, and none after a reset or after the image cache is
     * cleared.
     */
    private static final String BACKGROUND_FOLDER = "crmImages/settings/usersettings_backgroundImage";

    @Test
    public void theMailImportAddressTypedHereIsStoredAndShownInTheGlobalSettings() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // The field starts with the stored service mail. A new value is only taken once focus
        // leaves the field, which is why the test goes through type.
        EditText mail = openUserSettings(main).findViewById(R.id.pref_user_settings_mail_sending_text_field);
        assertEquals("support@example.com", mail.getText().toString());

        type(mail, "import@example.com");

        // One typed value lands in two stores: the persistence controller under serviceRequestMail
        // and the default preference bccImporterAddress, which the global settings screen then
        // shows as a summary.
        assertEquals("import@example.com", PersistenceLogicController.getString(main, "serviceRequestMail", ""));
        assertEquals("import@example.com", AppTestSupport.preference("bccImporterAddress"));
        GlobalSettingsActivity global = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        assertEquals("import@example.com", global.findPreference("bccImporterAddress").getSummary());
    }

    @Test
    public void bothSettingsScreensShowTheAppAndTheServerVersion() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        View settings = openUserSettings(main);
        assertEquals("20.2.11", text(settings, R.id.pref_user_settings_app_version));
        String serverVersion = text(settings, R.id.pref_user_settings_server_version);
        // The server line must be one non-blank token, a space and the version, so the same string
        // can be compared verbatim with the global settings row below.
        assertTrue(serverVersion, serverVersion.matches("\\S+ 20\\.2\\.11"));

        GlobalSettingsActivity global = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        View versionRow = GlobalSettingsJobTest.row(global, GlobalSettingsActivity.VERSION_INFORMATION);
        assertEquals("20.2.11", text(versionRow, R.id.pref_app_version));
        assertEquals(serverVersion, text(versionRow, R.id.pref_server_version));
    }

    @Test
    public void tappingTheAppVersionTenTimesCrashesAfterTwoWarnings() throws Exception {
        View version = openUserSettings(AppTestSupport.openMainScreen()).findViewById(R.id.pref_user_settings_app_version);
        // Eight taps produce the "two left" warning and the ninth produces "one left", so the
        // crash comes on the tenth tap.
        for (int tap = 1; tap <= 8; tap++) {
            version.performClick();
        }
        assertEquals("Only two time left until crash!", ShadowToast.getTextOfLatestToast());
        version.performClick();
        assertEquals("Only one time left until crash!", ShadowToast.getTextOfLatestToast());

        // The click handler throws synchronously, so assertThrows catches the exception straight
        // from performClick.
        RuntimeException crash = assertThrows(RuntimeException.class, version::performClick);
        assertEquals("This is a crash", crash.getMessage());
    }

    @Test
    public void autoLoginSwitchedOnHereLogsTheUserInAtTheNextStart() throws Exception {
        View settings = openUserSettings(AppTestSupport.openMainScreen());
        Switch autoLogin = settings.findViewById(R.id.pref_user_settings_auto_login_switch);
        assertFalse(autoLogin.isChecked());

        // The click toggles the switch and saves AutoLogin in the default shared preferences
        // before returning.
        autoLogin.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings.getContext()).getBoolean("AutoLogin", false));
        // the stand-in's policy is a login without biometrics
        assertFalse(settings.findViewById(R.id.pref_user_settings_biometric_login_switch).isEnabled());

        // A fresh login screen reads the saved flag and logs in with no input. The module-failure
        // dialog appearing is what proves the automatic login ran.
        LoginActivity next = AppTestSupport.startLoginActivity();
        AppTestSupport.waitUntil("the login runs by itself up to the refused licence check",
                () -> AppTestSupport.fragment(next, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
    }

    @Test
    public void withBiometricsAllowedAndADeviceThatHasThemTheSwitchOpensOnceAutoLoginIsOn() throws Exception {
        // Biometric login needs three things: the permission, a device that can authenticate and
        // the server policy WITH set below. Even with all three, the switch stays disabled until
        // auto login is on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // as LoadAppSettingsCommand stores a server policy that allows biometric login
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("credential_option_type", "WITH").commit();
        View settings = openUserSettings(main);
        Switch biometric = settings.findViewById(R.id.pref_user_settings_biometric_login_switch);
        assertFalse(biometric.isEnabled());

        // Turning auto login on enables the biometric switch. Tapping that switch then stores
        // biometric_login_enabled through the persistence controller.
        settings.findViewById(R.id.pref_user_settings_auto_login_switch).performClick();
        assertTrue(biometric.isEnabled());
        biometric.performClick();

        assertTrue(PersistenceLogicController.getBoolean(main, "biometric_login_enabled", false));
    }

    @Test
    public void whenTheServerAvoidsStoredCredentialsAutoLoginCannotBeSwitched() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // With the policy AVOID, both switches are disabled from the start.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("credential_option_type", "AVOID").commit();
        View settings = openUserSettings(main);

        assertFalse(settings.findViewById(R.id.pref_user_settings_auto_login_switch).isEnabled());
        assertFalse(settings.findViewById(R.id.pref_user_settings_biometric_login_switch).isEnabled());
    }

    @Test
    public void compactTabsHideTheTabTitlesAtOnce() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        View settings = openUserSettings(main);
        TabLayout tabs = mainFragment(main).mTabLayout;
        // The last tab's custom view carries the Settings title in text_item. Compact tabs must
        // set every text_item to GONE; INVISIBLE would fail the wait below.
        View settingsTitle = tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().findViewById(R.id.text_item);
        assertEquals(View.VISIBLE, settingsTitle.getVisibility());
        assertEquals("Settings", ((TextView) settingsTitle).getText().toString());

        settings.findViewById(R.id.pref_user_settings_compact_tab_switch).performClick();

        assertTrue(PersistenceLogicController.getBoolean(main, "useCompactTabs", false));
        // Polls, so the check holds whether the tab update happens inside the click or is posted
        // afterwards.
        AppTestSupport.waitUntil("every tab shows its icon only", () -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTabAt(i).getCustomView().findViewById(R.id.text_item).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void theDocumentCacheShowsItsUseTakesANewLimitAndIsClearedOnConfirmation() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // a document as DocumentDownloadCommand keeps it
        File document = DocumentCacheController.getInstance().saveFile(main, "crmDocs", "offer.pdf", new byte[600 * 1024]);
        View settings = openUserSettings(main);
        EditText limit = settings.findViewById(R.id.user_settings_document_cache_max_size);
        ProgressBar bar = settings.findViewById(R.id.user_settings_document_progressbar);
        assertEquals("0.59 MB used", text(settings, R.id.user_settings_document_cache_current_size));
        // The field shows 50 while no crmDocsCacheSize has been stored.
        assertEquals("50", limit.getText().toString());
        assertEquals(Color.rgb(53, 108, 49), bar.getProgressTintList().getDefaultColor());

        // A limit of 0 is refused: the field falls back to 50 and no key is written.
        type(limit, "0");
        assertEquals("50", limit.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("crmDocsCacheSize"));
        // A limit of 1 is stored as an int and becomes the progress bar maximum. With 0.59 used of
        // 1, the bar takes a different tint from the one checked before.
        type(limit, "1");
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("crmDocsCacheSize", 0));
        assertEquals(1, bar.getMax());
        assertEquals(Color.rgb(210, 124, 16), bar.getProgressTintList().getDefaultColor());

        // Deleting asks first. Once confirmed, the file is gone, the stored crmDocs size is 0 and
        // the label reads 0.00 MB.
        settings.findViewById(R.id.user_settings_document_delete).performClick();
        confirm(main, "crmDocs");

        assertFalse(document.exists());
        assertEquals(0, PersistenceLogicController.getLong(main, "crmDocs", -1));
        assertEquals("0.00 MB used", text(settings, R.id.user_settings_document_cache_current_size));
    }

    @Test
    public void clearingTheImageCacheAlsoResetsTheBackgroundPictureAndClearingTheDocumentsKeepsIt() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DocumentCacheController.getInstance().saveFile(main, "crmDocs", "offer.pdf", new byte[600 * 1024]);
        View settings = openUserSettings(main);
        // A picture is set first, so that a checksum and its file exist before either cache is
        // cleared.
        pickFromGallery(main, settings, Color.BLUE);
        String checksum = PersistenceLogicController.getString(main, "background_picture_checksum", "");
        assertFalse(checksum.isEmpty());

        // Clearing documents must leave the background checksum, its single file and the drawer
        // picture untouched.
        settings.findViewById(R.id.user_settings_document_delete).performClick();
        confirm(main, "crmDocs");
        assertEquals(checksum, PersistenceLogicController.getString(main, "background_picture_checksum", ""));
        assertArrayEquals(new String[] {checksum}, new File(main.getFilesDir(), BACKGROUND_FOLDER).list());
        assertEquals(Color.BLUE, drawerBackground(main).getPixel(80, 45));

        settings.findViewById(R.id.user_settings_image_delete).performClick();
        confirm(main, "crmImages");

        // The default "x" shows the key now holds an empty string rather than being absent.
        assertEquals("", PersistenceLogicController.getString(main, "background_picture_checksum", "x"));
        assertEquals(0, PersistenceLogicController.getLong(main, "crmImages", -1));
        assertArrayEquals(new String[0], new File(main.getFilesDir(), BACKGROUND_FOLDER).list());
        assertEquals("0.00 MB used", text(settings, R.id.user_settings_image_cache_current_size));
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraBecomesTheDrawerBackgroundUntilReset() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        View settings = openUserSettings(main);

        pickFromGallery(main, settings, Color.BLUE);
        String galleryChecksum = PersistenceLogicController.getString(main, "background_picture_checksum", "");
        assertArrayEquals(new String[] {galleryChecksum}, new File(main.getFilesDir(), BACKGROUND_FOLDER).list());
        assertEquals(Color.BLUE, drawerBackground(main).getPixel(80, 45));
        // 160 is 2.5 times the picked bitmap's 64-pixel width. At that scale its 36-pixel height
        // would be 90, so the point 80,45 is the picture's centre.
        assertEquals(160, drawerBackground(main).getWidth());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // The camera choice only starts an activity when some app resolves ACTION_IMAGE_CAPTURE,
        // so a resolver entry is registered first. The last test checks the case without one.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        settings.findViewById(R.id.pref_user_settings_imageView).performClick();
        choose(R.id.menu_open_image_camera);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera answers with the bitmap in the "data" extra, whereas the gallery path answers
        // with a content URI.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture(Color.RED)));
        String cameraChecksum = PersistenceLogicController.getString(main, "background_picture_checksum", "");
        // A new picture replaces the old file: its checksum differs and the folder again holds
        // exactly one file.
        assertNotEquals(galleryChecksum, cameraChecksum);
        assertArrayEquals(new String[] {cameraChecksum}, new File(main.getFilesDir(), BACKGROUND_FOLDER).list());
        assertEquals(Color.RED, drawerBackground(main).getPixel(80, 45));

        settings.findViewById(R.id.pref_user_settings_imageView).performClick();
        choose(R.id.menu_image_reset);
        assertEquals("", PersistenceLogicController.getString(main, "background_picture_checksum", "x"));
        assertArrayEquals(new String[0], new File(main.getFilesDir(), BACKGROUND_FOLDER).list());
        // After a reset, the drawer shows the cursor mipmap again, compared pixel for pixel.
        Bitmap initial = ((BitmapDrawable) ContextCompat.getDrawable(main, R.mipmap.cursor)).getBitmap();
        assertTrue(drawerBackground(main).sameAs(initial));
    }

    @Test
    public void withoutACameraAppTheCameraChoiceStartsNothing() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        View settings = openUserSettings(main);
        // getNextStartedActivity consumes one entry per call, so this loop empties the queue of
        // activities started while the main screen and settings opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        settings.findViewById(R.id.pref_user_settings_imageView).performClick();
        choose(R.id.menu_open_image_camera);

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps Settings in the drawer and returns the view of the settings level it opens. */
    private static View openUserSettings(CursorMainActivity main) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // Runs the Settings menu item's action directly, as a tap in the drawer would.
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // A one-element array lets the lambda hand the found fragment out.
        UserSettingsLevelFragment[] settings = new UserSettingsLevelFragment[1];
        AppTestSupport.waitUntil("the settings level shows", () -> {
            settings[0] = find(main.getSupportFragmentManager());
            // The fragment can be attached before its view exists, so the wait needs both.
            return settings[0] != null && settings[0].getView() != null;
        });
        return settings[0].getView();
    }

    /**
     * Depth-first search through each fragment and its child fragment manager. It returns the
     * first settings level found at any depth, or null if there is none.
     */
    private static UserSettingsLevelFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            UserSettingsLevelFragment found = fragment instanceof UserSettingsLevelFragment
                    ? (UserSettingsLevelFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CursorMainFragment mainFragment(CursorMainActivity main) {
        return (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
    }

    /** Types into the field and leaves it, which is when the settings take the value. */
    private static void type(EditText field, String text) {
        // The field must gain focus first, because losing focus is what makes the settings read
        // the value.
        assertTrue(field.requestFocus());
        field.setText(text);
        field.clearFocus();
        // The wait is satisfied once focus has gone or the field is not empty.
        AppTestSupport.waitUntil("the field is left", () -> !field.hasFocus() || field.getText().length() > 0);
    }

    /** Answers the confirmation dialog shown under the tag with Yes. */
    private static void confirm(CursorMainActivity main, String tag) {
        // Confirmation dialogs are looked up by the tag passed in, here the cache name.
        AppTestSupport.waitUntil("the confirmation shows", () -> AppTestSupport.fragment(main, tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) AppTestSupport.fragment(main, tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the fragment is removed means the deletion has run before the caller
        // asserts.
        AppTestSupport.waitUntil("the confirmation is gone", () -> AppTestSupport.fragment(main, tag) == null);
    }

    /** Taps the entry of the popup menu that shows. */
    private static void choose(int itemId) {
        // The popup menu's entries are rows of a ListView inside the latest popup window the app
        // showed.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching by item id keeps the helper independent of the order of the menu entries.
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idling the main looper runs whatever the item click posted before returning.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test and names the missing id when the popup lacks the item.
        throw new AssertionError("the popup menu has no item " + itemId);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The ViewGroup check sits in the loop condition, so a leaf view skips the loop and yields
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the picture, chooses the gallery and picks a picture of the colour there. */
    private static void pickFromGallery(CursorMainActivity main, View settings, int color) {
        settings.findViewById(R.id.pref_user_settings_imageView).performClick();
        choose(R.id.menu_open_image_photos);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Ending the URI with the colour int gives each colour its own content address.
        Uri picked = Uri.parse("content://media/external/images/media/" + color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(color).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the PNG bytes so that the app's content resolver can open the picked URI.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static Bitmap picture(int color) {
        // A 64 by 36 bitmap filled with one colour, so any sampled pixel of the shown picture
        // equals that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The picture that the drawer header shows once the drawer opens. */
    private static Bitmap drawerBackground(CursorMainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Reopening the drawer without animation and then idling lets the header pick up the
        // latest background before it is read.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View header = mainFragment(main).mNavigationView.getHeaderView(0).findViewById(R.id.navigationBackground);
        return ((BitmapDrawable) header.getBackground()).getBitmap();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
