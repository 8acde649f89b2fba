package de.velnerex.crm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.EditText;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.okhttp.Dns;
import com.android.okhttp.HttpsHandler;
import com.android.okhttp.OkUrlFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.masklogic.MaskLogicObserver;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.DefaultFragmentPagerAdapter;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.RemoveFilesFromCacheCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.CleanUpDocumentCacheCommand;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.entity.command.HandleDraftsCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.groupware.command.CheckGroupwareConfigCommand;
import de.velnerex.crm.module.masklogic.MaskLogicObserver;
import de.velnerex.crm.module.search.EntitySearchLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.module.session.LoginFragment;
import de.velnerex.crm.module.session.command.CheckAppSignatureModuleCommand;
import de.velnerex.crm.module.session.command.LoadAppSettingsCommand;
import de.velnerex.crm.module.session.command.LoadAttributeMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadEntitiesIconsCommand;
import de.velnerex.crm.module.session.command.LoadEntityCockpitSearchesCommand;
import de.velnerex.crm.module.session.command.LoadEntityMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadMasksCommand;
import de.velnerex.crm.module.session.command.LoadRelationMetaDataCommand;
import de.velnerex.crm.module.session.command.LoadUserInformationCommand;
import de.velnerex.crm.module.session.command.ProceedToCockpitCommand;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.vo.DialogConfigurationVO;
import stub.server.CrmStubServer;

/**
 * What the start and every job run need: the stand-in server, started once and trusted, the app pointed at
 * it through its own settings, the login screen, a bounded wait that idles the main looper, and the way on
 * behind the licence check that the stand-in refuses.
 */
public final class AppTestSupport {

    private static CrmStubServer sServer;
    private static int sServerPortSetting;
    /**
     * The application that freshProcess prepared last; a different one means a new test.
     */
    private static Application sApplication;

    private AppTestSupport() {
    }

    /** Starts the stand-in once per run, on the first free port of the form (setting + 8)443, and trusts it. */
    public static synchronized CrmStubServer server() throws IOException {
        freshProcess();
        // Setting 10 gives port 18443, 11 gives 19443, up to 41 (port 49443); a BindException at
        // setting 41 is rethrown. Any other IOException ends the loop at once.
        for (int setting = 10; sServer == null; setting++) {
            try {
                sServer = CrmStubServer.start((setting + 8) * 1000 + 443);
                // The setting, not the port, is kept, because pointAppAtServer stores it as the
                // app's "serverPort".
                sServerPortSetting = setting;
            } catch (BindException e) {
                if (setting > 40) {
                    throw e;
                }
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sServer.clientContext().getSocketFactory());
        // This must follow the socket factory call above, because the device stack takes the
        // default SSL socket factory.
        useDeviceHttpStack();
        return sServer;
    }

    /**
     * Has the app's {@code new URL(...).openConnection()} return the device's own connection, as on Android:
     * android-all's {@code com.android.okhttp.HttpsHandler}, installed once per JVM. It uses the default SSL
     * socket factory set above. The device resolves the demo server's name to 127.0.0.1, as a hosts entry
     * would, so the demo version reaches a stand-in on this machine.
     */
    private static void useDeviceHttpStack() {
        // The flag is a JVM-wide system property because the factory is JVM-wide too: a second
        // setURLStreamHandlerFactory call throws an Error.
        if (System.getProperty("crm.deviceHttpStack") == null) {
            // Returning null leaves every protocol but https to the JVM's default handlers.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new DeviceHttpsHandler() : null);
            System.setProperty("crm.deviceHttpStack", "installed");
        }
    }

    private static final class DeviceHttpsHandler extends URLStreamHandler {
        private static final String DEMO_HOST = URI.create(ConnectionSettings.DEMO_SERVER).getHost();

        @Override
        protected URLConnection openConnection(URL url) {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) {
            OkUrlFactory factory = HttpsHandler.createHttpsOkUrlFactory(proxy);
            // Only the demo host is pinned to loopback, and any other name resolves normally.
            // getByAddress keeps the demo host name on the address, so TLS still checks the
            // certificate against that name.
            factory.client().setDns(host -> DEMO_HOST.equals(host)
                    ? Collections.singletonList(InetAddress.getByAddress(host, new byte[] {127, 0, 0, 1}))
                    : Dns.SYSTEM.lookup(host));
            return factory.open(url);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    /**
     * Each test is a new start of the app, as in a new process: Robolectric gives it a new application, and
     * this drops what the app's singletons kept from the test before (observers of old screens, the command
     * controller and its lazy commands, the database of the old application, FileProvider's path roots), then
     * initialises the database for the new application as CursorApplication did for the first one.
     */
    private static void freshProcess() {
        Application application = RuntimeEnvironment.getApplication();
        // The same application means the same test, whose state is already reset.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        try {
            for (Class<?> singleton : new Class<?>[]{DefaultObservable.class, TaskListObservable.class,
                    MaskLogicObserver.class, ProgressIndicatorObserver.class, DatabaseManager.class}) {
                for (Field field : singleton.getDeclaredFields()) {
                    // Only static fields of the singleton's own type, the instance holders, are
                    // nulled; other statics keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // INSTANCE gets a new controller, so command chains of the previous test no longer
            // count in settle or showCockpit.
            Constructor<CommandLogicController> controller = CommandLogicController.class.getDeclaredConstructor();
            controller.setAccessible(true);
            Field instance = CommandLogicController.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, controller.newInstance());
            // FileProvider's static cache of path roots holds the old application's files directory
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This must come after DatabaseManager's instance was nulled above, or the new application
        // would be left without a database instance.
        DatabaseManager.initializeInstance(application);
    }

    /** Points the app at the stand-in as GlobalSettingsActivity stores it: serverName and serverPort. */
    public static void pointAppAtServer() throws IOException {
        server();
        // commit writes synchronously, so the values are there before the login screen reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverName", "127.0.0.1")
                .putString("serverPort", String.valueOf(sServerPortSetting))
                .commit();
    }

    /** Starts LoginActivity as the launcher does. */
    public static LoginActivity startLoginActivity() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is what the launcher sends; setup runs create, start
        // and resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** Types user name and password into the login screen and taps Login. */
    public static void logIn(LoginActivity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.textview_username)).setText(user);
        ((TextView) activity.findViewById(R.id.textview_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    /** Idles the main looper until the condition holds; fails after 30 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is real time: work on other threads needs real time to pass, which idling
        // the looper alone does not give.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds at the deadline
            // still passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing.
                Thread.currentThread().interrupt();
                fail("interrupted waiting until " + what);
            }
        }
    }

    public static Fragment fragment(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static CursorMainFragment mainFragment(FragmentActivity main) {
        return (CursorMainFragment) fragment(main, CursorMainFragment.class.getName());
    }

    /** Taps an item of the main screen's navigation drawer. */
    public static void pickDrawerItem(FragmentActivity main, int itemId) {
        mainFragment(main).mNavigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps the item of the navigation drawer with the given title, e.g. an entity of the main menu. */
    public static void pickDrawerItem(FragmentActivity main, String title) {
        android.view.Menu menu = mainFragment(main).mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals, because a title is a CharSequence and may be styled.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                pickDrawerItem(main, menu.getItem(i).getItemId());
                return;
            }
        }
        fail("no drawer item " + title);
    }

    /** Asks the stand-in directly, with the app's session, what it holds (a GET of its REST API). */
    public static String askServer(String restPath) throws IOException {
        return askServer(restPath, null);
    }

    /** The same with a JSON body, sent as POST (e.g. a workspace search), or as GET when the body is null. */
    public static String askServer(String restPath, String jsonBody) throws IOException {
        // Without a stored session token this is the empty string, and the request goes out with
        // empty credentials.
        String token = preference("sessionToken");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(server().url()
                + "rest/api/private/" + restPath).openConnection();
        // Basic authentication with the session token as both user name and password.
        connection.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
                .encodeToString((token + ":" + token).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        if (jsonBody != null) {
            // Method and output must be set before getOutputStream opens the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.getOutputStream().write(jsonBody.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Any code other than 200 reads the error stream, so the body of a refusal is returned
        // too.
        try (java.io.InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void tapDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The selected level container of the main screen, or null. */
    public static LevelContainerFragment currentContainer(FragmentActivity main) {
        CursorMainFragment mainFragment = mainFragment(main);
        // An adapter without containers gives null.
        return mainFragment == null || mainFragment.mLevelContainerPagerAdapter.getCount() == 0 ? null
                : mainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
    }

    /** Taps the row of a list (laid out whole, also its rows below the screen) that shows the given text. */
    public static void tapRow(RecyclerView list, String text) {
        waitUntil("a row shows " + text, () -> rowOf(list, text) != null);
        rowOf(list, text).performClick();
    }

    public static View rowOf(RecyclerView list, String text) {
        // A RecyclerView has child views only for the rows it lays out. Laying it out 1080 by 4000
        // pixels brings rows below the screen in, but rows beyond 4000 pixels stay absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            // A substring match: the first row holding the text wins.
            if (texts.stream().anyMatch(shown -> shown.contains(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The dialog of the dialog fragment with the given tag, once it shows. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        // A DialogFragment has its dialog only once it shows, so both the fragment and its dialog
        // are awaited.
        waitUntil("the dialog " + tag + " shows", () -> fragment(activity, tag) instanceof DialogFragment
                && ((DialogFragment) fragment(activity, tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) fragment(activity, tag)).getDialog();
    }

    /** The message that a dialog shows. */
    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /** The texts that the screen shows: every visible TextView (buttons and fields too), in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Whether a visible text of the screen holds the given text. */
    public static boolean shows(Activity activity, String text) {
        return visibleTexts(activity).stream().anyMatch(shown -> shown.contains(text));
    }

    /** The texts that a view shows, as visibleTexts(Activity) collects them. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** Whether a visible text of the view (e.g. one level's) holds the given text. */
    public static boolean shows(View view, String text) {
        return view != null && visibleTexts(view).stream().anyMatch(shown -> shown.contains(text));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden or detached, and the whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint counts only for an empty text, so empty fields are listed by their hint.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The device's satellite position, as its LocationManager reports it. */
    public static void devicePositionAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first, so the app finds it available when the fix arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The wall-clock and elapsed-realtime times are set to now, so the fix counts as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * The device's network changes (null: none is left): the active network, and the system's broadcast to the
     * receivers registered for it. Android hands a receiver the context that registered it, so the receiver of
     * each activity given gets that activity (Robolectric would hand it the application's base context).
     */
    public static void networkChanges(NetworkInfo networkInfo, Activity... activities) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers are called directly rather than through a broadcast, so each can be given
            // its activity as context.
            if (registered.intentFilter.hasAction(broadcast.getAction())) {
                Context context = registered.context;
                for (Activity activity : activities) {
                    if (ReflectionHelpers.getField(activity, "connectionReceiver") == registered.broadcastReceiver) {
                        context = activity;
                    }
                }
                registered.broadcastReceiver.onReceive(context, broadcast);
            }
        }
        // Runs what the receivers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows the permission that the activity asked for last. */
    public static void allowRequestedPermission(Activity activity, String permission) {
        waitUntil(permission + " is asked", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission of the last request is checked.
        if (!permission.equals(request.requestedPermissions[0])) {
            fail("asked for " + request.requestedPermissions[0]);
        }
        // The grant comes before the result, so permission checks in the callback see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the next activity start (from any context) of the given activity class and returns its intent. */
    public static Intent startedActivity(Class<? extends Activity> activityClass) {
        Intent[] started = new Intent[1];
        waitUntil(activityClass.getSimpleName() + " is started", () -> {
            // getNextStartedActivity takes starts off the queue, so starts of other classes during
            // the wait are dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activityClass.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Hands an intent to a running singleTop activity, as the system does for an intent with SINGLE_TOP. */
    public static void deliverNewIntent(Activity activity, Intent intent) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A job run from the program's start: the login screen, user admin logs in, the stand-in refuses the
     * licence check, and the run goes on behind it to the main screen.
     */
    public static CursorMainActivity openMainScreen() throws IOException {
        pointAppAtServer();
        LoginActivity login = startLoginActivity();
        logIn(login, "admin", "admin");
        waitUntil("the licence check is refused",
                () -> fragment(login, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        CursorMainActivity main = continueBehindLicenceCheck(login);
        settle();
        return main;
    }

    /**
     * Lets the screen settle as a user waits for it: idles the main looper until no command chain of the app
     * runs any more (the lazy login commands, the pictures they load), for at most 10 seconds.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        // The loop needs three quiet rounds in a row of at least 20 ms each; a running chain
        // resets the count. After 10 seconds it returns without failing.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = CommandLogicController.getINSTANCE().getCommandChains().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait with the flag restored, and does not fail.
                return;
            }
        }
    }

    /**
     * The way on behind the licence check: after the stand-in refused the smartphone module and the login
     * stopped, this does what LoginFragment.doLogin would have gone on to do for an initial login: the same
     * commands in the same order from CheckAppSignatureModuleCommand on (doLogin queued the lazy commands
     * already), through the login screen's own RetainedFragment and CommandLogicController. It
     * returns the main screen that ProceedToCockpitCommand opens.
     */
    public static CursorMainActivity continueBehindLicenceCheck(LoginActivity activity) {
        runLoginBehindLicenceCheck(activity);
        Intent[] started = new Intent[1];
        waitUntil("the main screen is started", () -> {
            // Starts of other activities from the login screen are taken off the queue and
            // ignored.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && CursorMainActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        // Robolectric does not launch a started activity itself, so the main screen is built from
        // the intent.
        return Robolectric.buildActivity(CursorMainActivity.class, started[0]).setup().get();
    }

    /** Queues the commands of {@link #continueBehindLicenceCheck} and returns at once. */
    public static void runLoginBehindLicenceCheck(LoginActivity activity) {
        LoginFragment loginFragment = (LoginFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginFragment).findFirst().get();
        String tag = loginFragment.getTag();
        RetainedFragment retainedFragment = (RetainedFragment) fragment(activity, LoginFragment.RETAINED_FRAGMENT_LOGIN);

        // The order matches doLogin's: ProceedToCockpitCommand runs after the loads it follows,
        // and reordering strays from a real login.
        List<AbstractCommand> eagerCommands = new ArrayList<>();
        eagerCommands.add(new CheckAppSignatureModuleCommand("APP_SIGNATURE", tag));
        eagerCommands.add(new CleanUpDataBaseCommand(true));
        eagerCommands.add(new CleanUpDocumentCacheCommand(true));
        eagerCommands.add(new RemoveFilesFromCacheCommand(activity, null));
        eagerCommands.add(new LoadEntityMetaDataCommand());
        eagerCommands.add(new LoadAppSettingsCommand(false));
        eagerCommands.add(new LoadMasksCommand());
        eagerCommands.add(new LoadEntitiesIconsCommand());
        eagerCommands.add(new LoadAttributeMetaDataCommand());
        eagerCommands.add(new LoadRelationMetaDataCommand());
        eagerCommands.add(new LoadUserInformationCommand());
        eagerCommands.add(new LoadEntityCockpitSearchesCommand());
        eagerCommands.add(new ProceedToCockpitCommand());
        eagerCommands.add(new CheckGroupwareConfigCommand());
        eagerCommands.add(new HandleDraftsCommand(true, true));
        // The chain runs through the login screen's own RetainedFragment and controller, so
        // results reach the login screen as in doLogin.
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, eagerCommands);
    }

    /** The level that the main screen shows: the current level of its current level container. */
    public static AbstractLevelFragment currentLevel(CursorMainActivity main) {
        CursorMainFragment mainFragment = (CursorMainFragment) fragment(main, CursorMainFragment.class.getName());
        LevelContainerFragment container = mainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
        // Null while the container or its levels are not created yet.
        return container == null || container.mLevelPagerAdapter == null || container.mLevelPagerAdapter.getCount() == 0
                ? null : container.mLevelPagerAdapter.getCurrentFragment();
    }

    /**
     * Shows one of the two cockpits that the main screen opens at its start. Both open in chains of their own, so
     * which one takes the first tab depends on which chain ends first: the tab is found by its cockpit.
     */
    public static <T extends AbstractLevelFragment> T showCockpit(CursorMainActivity main, Class<T> cockpit) {
        CursorMainFragment mainFragment = mainFragment(main);
        int[] tab = {-1};
        waitUntil("both cockpits are open", () -> {
            List<LevelContainerFragment> containers = mainFragment.mLevelContainerPagerAdapter.mFragments;
            // A match counts only once both tabs exist. When both cockpits match, tab[0] keeps the
            // last one.
            for (int i = 0; mainFragment.mTabLayout.getTabCount() == 2 && i < containers.size(); i++) {
                DefaultFragmentPagerAdapter<AbstractLevelFragment> levels = containers.get(i).mLevelPagerAdapter;
                if (levels != null && levels.getCount() > 0 && cockpit.isInstance(levels.mFragments.get(0))) {
                    tab[0] = i;
                }
            }
            // The wait also covers running chains, so no chain replaces the level after the tab is
            // selected.
            return tab[0] >= 0 && CommandLogicController.getINSTANCE().getCommandChains().isEmpty();
        });
        mainFragment.mTabLayout.getTabAt(tab[0]).select();
        return waitForLevel(main, cockpit);
    }

    /** Waits until the main screen shows a level of the given class, with its view, and returns it. */
    public static <T extends AbstractLevelFragment> T waitForLevel(CursorMainActivity main, Class<T> type) {
        waitUntil("a " + type.getSimpleName() + " is shown", () -> {
            AbstractLevelFragment level = currentLevel(main);
            // A level counts only once it has created its view.
            return type.isInstance(level) && level.getView() != null;
        });
        return type.cast(currentLevel(main));
    }

    /** Taps the first row of the level's list that shows the text, once the row is shown. */
    public static void tapRow(AbstractListLevelFragment<?> level, String text) {
        tapRow(level.mRecyclerView, text);
    }

    /** Long-presses the first row of the level's list that shows the text (multi-select starts). */
    public static void longPressRow(AbstractListLevelFragment<?> level, String text) {
        waitUntil("a row shows " + text, () -> rowOf(level.mRecyclerView, text) != null);
        rowOf(level.mRecyclerView, text).performLongClick();
    }

    /** Taps the item of the level's contextual action bar (multi-select) with the given title. */
    public static void tapCab(AbstractListLevelFragment<?> level, String title) {
        android.view.Menu menu = level.mLongTouchActionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // Each action shows a view of its own, and its title view is what a user taps.
                item.getActionView().findViewById(R.id.view_title_cab).performClick();
                return;
            }
        }
        fail("no action " + title + " in the action bar");
    }

    /** Taps the first item of a ListView (e.g. notifications, lookup suggestions) that shows the text. */
    public static void tapListItem(ListView list, String text) {
        waitUntil("an item shows " + text, () -> itemShowing(list, text) >= 0);
        int position = itemShowing(list, text);
        // getView builds a new row view for the click; performItemClick calls the list's listener
        // with the position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static int itemShowing(ListView list, String text) {
        // A list without an adapter gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (holdsText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a visible TextView in the (not yet attached) view holds the text. */
    private static boolean holdsText(View view, String text) {
        // getVisibility, not isShown: an adapter's row view is not attached, so isShown would be
        // false.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens an entity's cockpit through its drawer item (its display name, e.g. "Customers"). */
    public static EntitySearchLevelFragment openEntityCockpit(CursorMainActivity main, String entityDisplayName) {
        CursorMainFragment mainFragment = (CursorMainFragment) fragment(main, CursorMainFragment.class.getName());
        android.view.Menu menu = mainFragment.mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (entityDisplayName.contentEquals(menu.getItem(i).getTitle())) {
                // Every item with the title is selected, not only the first.
                mainFragment.onNavigationItemSelected(menu.getItem(i));
            }
        }
        return waitForLevel(main, EntitySearchLevelFragment.class);
    }

    /**
     * Opens a record as its user does: the entity's cockpit from the drawer, a stored search of it, and
     * the record's row in the result list. Returns the record's form once it shows the row's text.
     */
    public static DetailViewLevelFragment openRecord(CursorMainActivity main, String entityDisplayName, String search, String row) {
        tapRow(openEntityCockpit(main, entityDisplayName), search);
        tapRow(waitForLevel(main, WorkSpaceListLevelFragment.class), row);
        DetailViewLevelFragment record = waitForLevel(main, DetailViewLevelFragment.class);
        waitUntil("the record shows " + row, () -> shows(record.getView(), row));
        return record;
    }

    /**
     * Opens a record as picking it among the results of the main screen's search does
     * (CommandSearchStrategy.LUCENE_ENTRY) and returns its form once it shows the given text.
     */
    public static DetailViewLevelFragment openFoundRecord(CursorMainActivity main, String entity, String pk, String shownText) {
        AbstractLevelFragment.RetainedVO retainedVO = new AbstractLevelFragment.RetainedVO();
        retainedVO.mRetainedFragment = (RetainedFragment) main.getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        retainedVO.mCursorMainFragment = (CursorMainFragment) retainedVO.mRetainedFragment.getTargetFragment();
        CommandItemParcelable item = new CommandItemParcelable(pk, shownText, entity, CommandSearchStrategy.LUCENE_ENTRY.name());
        // The level shown before is remembered, so an earlier record's form does not end the wait.
        AbstractLevelFragment before = currentLevel(main);
        new CommandSearchController(CommandSearchStrategy.LUCENE_ENTRY).doAction(item, retainedVO);
        waitUntil("the record's form is shown", () -> currentLevel(main) != before && currentLevel(main) instanceof DetailViewLevelFragment
                && currentLevel(main).getView() != null);
        DetailViewLevelFragment form = (DetailViewLevelFragment) currentLevel(main);
        waitUntil("the record shows " + shownText, () -> shows(form.getView(), shownText));
        return form;
    }

    /** The level's floating action buttons, in the order that the action strategy gave them. */
    @SuppressWarnings("unchecked")
    public static List<IButtonAction> fabActions(AbstractFabLevelFragment level) {
        try {
            // The field is private and read by name, so a rename fails here with an
            // AssertionError.
            Field field = AbstractFabLevelFragment.class.getDeclaredField("mFabActions");
            field.setAccessible(true);
            List<IButtonAction> actions = (List<IButtonAction>) field.get(level);
            // The level's own list is returned, or a new empty one when it has none.
            return actions == null ? new ArrayList<>() : actions;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the floating action button of the given action as its user does: the main, second or a sub button. */
    public static void tapFab(AbstractFabLevelFragment level, Class<? extends IButtonAction> actionClass) {
        waitUntil("the level offers " + actionClass.getSimpleName(), () -> fabActions(level).stream().anyMatch(actionClass::isInstance));
        List<IButtonAction> actions = fabActions(level);
        int index = -1;
        // The loop stops at the first match, because index becomes non-negative.
        for (int i = 0; i < actions.size() && index < 0; i++) {
            index = actionClass.isInstance(actions.get(i)) ? i : -1;
        }
        if (index < 0) {
            fail(actionClass.getSimpleName() + " is not offered, only " + actions);
        }
        int[] subIds = {R.id.fab_sub_first, R.id.fab_sub_second, R.id.fab_sub_third, R.id.fab_sub_fourth, R.id.fab_sub_fifth};
        View container = level.getView().findViewById(R.id.fab_container);
        // Action 0 is the main button. With exactly two actions the second is the more button
        // itself. Otherwise more opens the sub buttons: action 1 is fab_sub_first, action 5 is
        // fab_sub_fifth.
        if (index == 0) {
            container.findViewById(R.id.fab_main).performClick();
        } else if (actions.size() == 2) {
            container.findViewById(R.id.fab_more).performClick();
        } else {
            container.findViewById(R.id.fab_more).performClick();
            // Idles so the sub buttons show before one is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            container.findViewById(subIds[index - 1]).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap on the view, where it shows something to tap (its first clickable part, or its middle),
     * through its dispatch as on a device.
     */
    public static void touch(View view) {
        // a frame passes first, so that the view is laid out as a finger finds it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            fail(view + " is not laid out");
        }
        View target = clickablePart(view) != null ? clickablePart(view) : view;
        int[] viewAt = new int[2];
        int[] targetAt = new int[2];
        view.getLocationInWindow(viewAt);
        target.getLocationInWindow(targetAt);
        // The coordinates are relative to the view that gets the events. With the view at (0, 200)
        // and a 100 by 40 target at (40, 260), the tap lands at (90, 80).
        float x = targetAt[0] - viewAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - viewAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press, well within a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickablePart(View view) {
        if (!view.isShown() || view.getWidth() == 0) {
            return null;
        }
        // A clickable view wins over its children; otherwise the first clickable child in view
        // order wins, depth first.
        if (view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View part = clickablePart(((ViewGroup) view).getChildAt(i));
            if (part != null) {
                return part;
            }
        }
        return null;
    }

    /** The input of a record's field (its attribute id, e.g. "City.Customer"): its first EditText. */
    public static EditText input(AbstractLevelFragment record, String attribute) {
        waitUntil("the form has the field " + attribute, () -> record.getView().findViewWithTag(attribute) != null);
        // Null when the field holds no EditText.
        return firstEditText(record.getView().findViewWithTag(attribute));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into a record's field as the keyboard does: focus, then the text replaces what it held. */
    public static EditText type(AbstractLevelFragment record, String attribute, String text) {
        EditText input = input(record, attribute);
        // Typing waits until the field has its level's tag, so the text goes into a field set up
        // for its form.
        waitUntil("the field " + attribute + " is ready for input", () -> initialised(input));
        input.requestFocus();
        // The Editable is changed in place, as the keyboard does, so the field's text watchers see
        // the new text.
        input.getText().replace(0, input.getText().length(), text);
        return input;
    }

    /**
     * A part of a record's field that the field framework names after its attribute id, e.g. "_button"
     * (a lookup's browser button, a phone field's call button) or "_splittedField" (a lookup's link).
     */
    public static View fieldPart(AbstractLevelFragment record, String attribute, String part) {
        waitUntil("the form has the field " + attribute, () -> record.getView().findViewWithTag(attribute) != null);
        // The part's id comes from the attribute id plus the suffix, as the field framework
        // creates it.
        return record.getView().findViewWithTag(attribute).findViewById(Utilities.generateViewId(attribute + part));
    }

    /** The main screen's list of notification messages (tap one with tapListItem). */
    public static ListView notifications(CursorMainActivity main) {
        return main.findViewById(R.id.listView_notificationMessages);
    }

    /** Whether the field around the input has been initialised for its form (it has its level's tag). */
    private static boolean initialised(View input) {
        View view = input;
        // The input must sit inside an AbstractFieldView; the walk up stops only at one.
        while (!(view instanceof AbstractFieldView)) {
            view = (View) view.getParent();
        }
        try {
            Field tag = AbstractFieldView.class.getDeclaredField("mFragmentTag");
            tag.setAccessible(true);
            return tag.get(view) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
