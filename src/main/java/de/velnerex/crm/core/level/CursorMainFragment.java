package de.velnerex.crm.core.level;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.AbstractPopupCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.level.command.BackToLoginCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelContainerCommand;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.bpm.TaskListLevelFragment;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.command.QueryTaskListCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.circumSearch.command.OpenCircumSearchLevelContainerCommand;
import de.velnerex.crm.module.cockpit.command.OpenCockpitClassicLevelContainerCommand;
import de.velnerex.crm.module.cockpit.command.OpenCockpitInfoBoardLevelContainerCommand;
import de.velnerex.crm.module.commandsearch.command.AskProcessLinkCommand;
import de.velnerex.crm.module.commandsearch.command.ProcessLinkCommand;
import de.velnerex.crm.module.entity.NotificationMessageListAdapter;
import de.velnerex.crm.module.entity.command.OpenDraftsLevelContainerCommand;
import de.velnerex.crm.module.entity.command.OpenEntityLevelContainerCommand;
import de.velnerex.crm.module.entity.command.OpenFavoritesLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.entity.localCache.LazyLoadImageObserverHelper;
import de.velnerex.crm.module.fileUpload.FileUploadLogicController;
import de.velnerex.crm.module.fileUpload.UploadDependentFileParcelable;
import de.velnerex.crm.module.fileUpload.command.StartDocumentUploadCommand;
import de.velnerex.crm.module.mycrm.command.OpenMyCrmLevelContainerCommand;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.module.session.command.LogoutConfirmationCommand;
import de.velnerex.crm.module.session.command.ResetAutoLoginCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.settings.UserSettingsLevelFragment;
import de.velnerex.crm.module.settings.command.OpenUserSettingsLevelContainerCommand;
import de.velnerex.crm.module.view.DepthPageTransformer;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.LinkHandler;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.vo.DialogConfigurationVO;
import de.velnerex.crm.util.StringConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen shown by {@link CursorMainActivity}.
 * <p>
 * It holds the level containers ({@link LevelContainerFragment}) in a pager with one tab per
 * container, the navigation drawer, the options menu (command search and task inbox), the bottom
 * sheet in which the command search and the task list open, and the list of notification
 * messages. It owns the main {@link RetainedFragment} ({@link #RETAINED_FRAGMENT_MAIN}) whose
 * {@link CommandLogicController} runs every command of the main screen, and on its first start it
 * runs the lazy commands that the login queued. Events of {@link DefaultObservable} and
 * {@link TaskListObservable} are handed to the {@link CursorMainFragmentEventStrategy} constant
 * named after the event's simple class name.
 */
public class CursorMainFragment extends Fragment implements Observer, TabLayout.OnTabSelectedListener,
        NavigationView.OnNavigationItemSelectedListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * Tag of the headless RetainedFragment holding the CommandLogicController of the main screen;
     * the activity, the level containers and the levels look it up by this exact tag.
     */
    public static final String RETAINED_FRAGMENT_MAIN = "RETAINED_FRAGMENT_MAIN";

    /**
     * Tags under which the command search and the task list are added to the bottom sheet.
     */
    public static final String COMMAND_SEARCH_FRAGMENT_TAG = "CommandSearchFragment";
    public static final String TASK_LIST_FRAGMENT_TAG = "TaskListFragment";

    /**
     * Menu order of the first entity item in the drawer, between the fixed items (1 - 6) and the
     * settings and logout items (200, 201).
     */
    private static final int ENTITY_MENU_ORDER = 100;

    /**
     * Running index for the tags of level containers and levels; every new one takes the next
     * value, so tags stay unique while the screen lives.
     */
    public int mFragmentTagIndex;

    public LevelContainerPagerAdapter mLevelContainerPagerAdapter;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public NavigationView mNavigationView;
    public BottomSheetBehavior<View> mBottomSheet;
    public MenuItem mMenuItemInbox;
    public NotificationMessageListAdapter mNotificationMessageListAdapter;

    public RetainedFragment mRetainedFragment;

    public boolean mIsOfflineModeEnabled;
    public Snackbar mSnackBarGoOnline;

    /**
     * Draft results are counted until the delay timer shows one combined notification.
     */
    public int mDraftsSuccessfulCount;
    public int mDraftsFailedCount;
    public DelayTimer mHandleDraftResultDelayTimer;

    /**
     * Handler of the UI thread; event handlers post their view work to it.
     */
    public Handler mHandler;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LazyLoadImageObserverHelper mLazyLoadImageObserver;

    /**
     * Drawer item id to entity name of the items built from AppSettings.mainMenuEntities.
     */
    private final Map<Integer, String> mEntityMenuItems = new HashMap<>();

    /**
     * File upload state; the camera writes into mFileUploadUri, and a dependent upload remembers
     * its master in mDependentUploadFile until the file is stored.
     */
    private Uri mFileUploadUri;
    private UploadDependentFileParcelable mDependentUploadFile;
    /**
     * Shared files that wait for the storage permission.
     */
    private ArrayList<String> mSharedFileUris;
    /**
     * Link found at start that waits for the user's answer to the "open link?" dialog.
     */
    private String mLinkUri;

    /**
     * Creates a new instance.
     *
     * @param bundle data of the starting intent: its extras plus "linkUri", "actionId",
     *               "sharedFiles" and "de.velnerex.crm.task"
     */
    public static CursorMainFragment newInstance(Bundle bundle) {
        CursorMainFragment fragment = new CursorMainFragment();
        // An absent bundle becomes an empty one, so getArguments() is not null for instances made
        // here.
        fragment.setArguments(bundle != null ? bundle : new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The no-argument Handler binds to the looper of the calling thread, which is the UI
        // thread in onCreate.
        mHandler = new Handler();

        if (savedInstanceState != null) {
            // These keys must match those written in onSaveInstanceState. getInt and getBoolean
            // fall back to 0 and false when a key is missing.
            mFragmentTagIndex = savedInstanceState.getInt("fragmentTagIndex");
            mIsOfflineModeEnabled = savedInstanceState.getBoolean("isOfflineModeEnabled");
            mLinkUri = savedInstanceState.getString("linkUri");
            mFileUploadUri = savedInstanceState.getParcelable("fileUploadUri");
            mDependentUploadFile = savedInstanceState.getParcelable("dependentUploadFile");
            mSharedFileUris = savedInstanceState.getStringArrayList("sharedFileUris");
        } else {
            // ProceedToCockpitCommand starts the screen in offline mode when the server was not
            // reachable at login.
            mIsOfflineModeEnabled = getArguments() != null && getArguments().getBoolean("isOfflineModeEnabled", false);
        }

        // After recreation the retained fragment still targets the destroyed instance, so it is
        // repointed here before any command result arrives.
        mRetainedFragment = (RetainedFragment) getFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_MAIN);
        if (mRetainedFragment == null) {
            mRetainedFragment = new RetainedFragment();
            // The main screen uses the shared CommandLogicController instance; handleFirstStart
            // reads its lazy commands from that instance too.
            mRetainedFragment.setCommandLogicController(CommandLogicController.getINSTANCE());
            // commit() is asynchronous; the field is used until the tag can be found.
            getFragmentManager().beginTransaction().add(mRetainedFragment, RETAINED_FRAGMENT_MAIN).commit();
        }
        // Request code 0 is used for the target fragment.
        mRetainedFragment.setTargetFragment(this, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cursor_main, container, false);

        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        mNavigationView = view.findViewById(R.id.navigation_view);

        mViewPager = view.findViewById(R.id.viewPager_main);
        // Every container stays alive, because the offline switch and the dialogs walk through
        // the levels of all of them.
        mViewPager.setOffscreenPageLimit(AbstractOpenLevelContainerCommand.MAX_LEVEL_CONTAINER_COUNT);
        // With true as the first argument, pages are drawn in reverse order, which the depth
        // transformer relies on to stack a page over the next.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mTabLayout = view.findViewById(R.id.tabs_main);
        // In scrollable mode many containers keep readable tabs instead of being squeezed to the
        // screen width.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The adapter is built before setupWithViewPager so the pager has content when the tabs
        // are linked to it.
        mLevelContainerPagerAdapter = new LevelContainerPagerAdapter(getChildFragmentManager(), mViewPager, mTabLayout);
        mTabLayout.setupWithViewPager(mViewPager);

        mBottomSheet = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet_main));
        // Hideable is set first, because STATE_HIDDEN is only accepted by a hideable sheet. The
        // sheet starts hidden until a level is opened.
        mBottomSheet.setHideable(true);
        mBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActionBar();

        // notification messages; a selected message decides itself what happens (by default it
        // is removed)
        mNotificationMessageListAdapter = new NotificationMessageListAdapter(getActivity());
        // getView() is set here, because onCreateView returned the inflated layout.
        ListView notificationListView = getView().findViewById(R.id.listView_notificationMessages);
        notificationListView.setAdapter(mNotificationMessageListAdapter);
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is passed so that the message can remove itself or change the list.
                mNotificationMessageListAdapter.getItem(position).messageSelected(mNotificationMessageListAdapter);
            }
        });

        // This may be null; handleNavigationView and handleFirstStart both accept null.
        AppSettingsParcelable appSettings = resolveAppSettings();
        handleNavigationView(appSettings);
        setNavigationHeaderBackground();

        // This runs only on a fresh start, so the cockpit, the lazy commands and the intent
        // actions are not issued again after recreation.
        if (savedInstanceState == null) {
            handleFirstStart(appSettings);
        } else {
            // The level containers restored by the framework are added to the new adapter in
            // their former order; they set their own tab views afterwards.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof LevelContainerFragment) {
                    mLevelContainerPagerAdapter.addItem((LevelContainerFragment) fragment, this);
                }
            }
            int position = savedInstanceState.getInt("fragmentContainerTabPosition", 0);
            // The saved position may point past the restored containers; for example, a saved 3
            // with only two containers restored leaves the pager where it is.
            if (position < mLevelContainerPagerAdapter.getCount()) {
                mLevelContainerPagerAdapter.switchToLevel(this, position);
            }
        }
    }

    /**
     * Opens the cockpit, runs the commands the login queued for later, queries the task list and
     * handles what the starting intent brought along (link, shared files, task action).
     */
    private void handleFirstStart(AppSettingsParcelable appSettings) {
        // Only one container per chain: the open command fixes its position when it is queued. The
        // classic cockpit is always there; with the infoboard desktop it can be closed.
        if (appSettings != null && appSettings.defaultCockpitSearch != null) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new OpenCockpitClassicLevelContainerCommand());
        }
        if (appSettings != null && appSettings.showInfoboardDesktop) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new OpenCockpitInfoBoardLevelContainerCommand());
        }

        // lazy commands of the login (device token, biometric question, key ranges, MyCRM,
        // favourites, session recovery)
        CommandLogicController controller = CommandLogicController.getINSTANCE();
        // The queued commands are copied before the controller's list is cleared, so the chain
        // keeps its own list. They are also cleared only once, so they run a single time.
        ArrayList<AbstractCommand> lazyCommands = new ArrayList<>(controller.resolveLazyCommands());
        controller.clearLazyCommands();
        // An empty list never creates a chain.
        if (!lazyCommands.isEmpty()) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, lazyCommands);
        }

        // task list and inbox badge
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment,
                new QueryTaskListCommand(NotificationManagerCompat.from(getContext()).areNotificationsEnabled()));

        Bundle args = getArguments();
        // Instances made by newInstance always have arguments. The check covers others, which skip
        // only the intent handling.
        if (args == null) {
            return;
        }
        String actionId = args.getString("actionId");
        String linkUri = args.getString("linkUri");
        ArrayList<AbstractCommand> commands = new ArrayList<>();

        // A link from another app is opened only after the user agreed.
        if (Intent.ACTION_VIEW.equals(actionId) && linkUri != null && LinkHandler.isCrmLink(linkUri, getContext())) {
            // The link is kept in the field (and in the saved state) so onDialogPositiveClick can
            // still process it after recreation.
            mLinkUri = linkUri;
            commands.add(new AskProcessLinkCommand(this));
        }

        TaskListItemParcelable task = args.getParcelable("de.velnerex.crm.task");
        // The task's metaInfo arrives as a separate Serializable extra and is put back on the task
        // only when both are present. The cast to Map is unchecked.
        if (task != null && args.getSerializable("de.velnerex.crm.task.metaInfo") != null) {
            task.metaInfo = (Map) args.getSerializable("de.velnerex.crm.task.metaInfo");
        }
        // An empty list is passed on as null, the same as when there are no shared files.
        ArrayList<String> sharedFiles = args.getStringArrayList("sharedFiles");
        // The link is handled above, so the view action is not passed on.
        commands.addAll(CursorMainActivity.handleActionItems(task, Intent.ACTION_VIEW.equals(actionId) ? null : actionId, null,
                sharedFiles != null && !sharedFiles.isEmpty() ? sharedFiles : null, this));

        if (!commands.isEmpty()) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, commands);
        }
    }

    /**
     * Uses the toolbar of the layout as action bar if the activity has none, and adds the drawer
     * toggle to the action bar.
     */
    private void initActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = getView().findViewById(R.id.toolbar_main);
        // The layout toolbar becomes the action bar only when the activity has none.
        // setSupportActionBar would throw with an action bar supplied by the theme, so in that
        // case the toolbar is hidden instead of shown twice.
        if (activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.navigationDrawer_open, R.string.navigationDrawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The picture may have been changed in the user settings meanwhile.
                setNavigationHeaderBackground();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState aligns the toggle icon with the drawer's current state, for example after
        // recreation with the drawer open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drawer listener is active only while resumed; onPause removes it.
        mNavigationView.setNavigationItemSelectedListener(this);
        // mTabLayout is nulled in onDestroy.
        if (mTabLayout != null) {
            mTabLayout.addOnTabSelectedListener(this);
        }

        // java.util.Observable ignores an observer that is already registered, so the pairing with
        // onPause keeps one registration.
        DefaultObservable.getInstance().addObserver(this);
        TaskListObservable.getInstance().addObserver(this);
        // images of loaded entries are fetched in the background
        mLazyLoadImageObserver = new LazyLoadImageObserverHelper(getActivity(), this);
        DefaultObservable.getInstance().addObserver(mLazyLoadImageObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        mNavigationView.setNavigationItemSelectedListener(null);
        if (mTabLayout != null) {
            // Tab events of a paused screen never issue commands.
            mTabLayout.removeOnTabSelectedListener(this);
        }

        // update() touches views and the activity, so no events are taken while paused.
        DefaultObservable.getInstance().deleteObserver(this);
        TaskListObservable.getInstance().deleteObserver(this);
        if (mLazyLoadImageObserver != null) {
            DefaultObservable.getInstance().deleteObserver(mLazyLoadImageObserver);
            mLazyLoadImageObserver = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentTagIndex", mFragmentTagIndex);
        outState.putBoolean("isOfflineModeEnabled", mIsOfflineModeEnabled);
        // The pager is null after onDestroy, so the first tab is saved then.
        outState.putInt("fragmentContainerTabPosition", mViewPager != null ? mViewPager.getCurrentItem() : 0);
        outState.putString("linkUri", mLinkUri);
        outState.putParcelable("fileUploadUri", mFileUploadUri);
        outState.putParcelable("dependentUploadFile", mDependentUploadFile);
        // The shared files survive recreation, so a permission result that arrives afterwards
        // still finds them.
        outState.putStringArrayList("sharedFileUris", mSharedFileUris);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        // The toggle holds the old drawer, so it is detached here and made again in
        // onActivityCreated.
        if (mDrawerLayout != null && mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped so no combined draft notification appears after the fragment is
        // gone.
        if (mHandleDraftResultDelayTimer != null) {
            mHandleDraftResultDelayTimer.stopDelayClickTimer();
            mHandleDraftResultDelayTimer = null;
        }
        if (mSnackBarGoOnline != null) {
            mSnackBarGoOnline.dismiss();
            mSnackBarGoOnline = null;
        }
        if (mLevelContainerPagerAdapter != null) {
            mLevelContainerPagerAdapter.dispose();
            mLevelContainerPagerAdapter = null;
        }
        if (mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(this);
            mTabLayout = null;
        }
        mViewPager = null;
        // A null token removes every runnable still posted. View work from events queued before
        // destruction then never runs against the dead fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    /*------------------------------------------- events ------------------------------------------*/

    /**
     * Hands the event to the CursorMainFragmentEventStrategy constant named after its simple
     * class name; events without such a constant are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null || getActivity() == null) {
            return;
        }
        CursorMainFragmentEventStrategy eventStrategy;
        try {
            // The strategy is found by the event's simple class name, so renaming an event class
            // or its constant silently stops its handling. valueOf throws IllegalArgumentException
            // for a name without a constant, and that event is then dropped.
            eventStrategy = CursorMainFragmentEventStrategy.valueOf(data.getClass().getSimpleName());
        } catch (IllegalArgumentException e) {
            return;
        }
        new CursorMainFragmentEventLogicController(eventStrategy).handleEvent(this, data);
    }

    /*--------------------------------------- level containers ------------------------------------*/

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Switching redraws the tabs, so that only the selected container shows its close icon.
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment,
                new SwitchToLevelContainerCommand(tab.getPosition()), new ReloadLevelContainerTabsCommand());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Opens the level container with the cockpit of the entity. The name may be the entity's id
     * or its display name (command search items carry the display name).
     */
    public static void handleOpenEntityLevelContainer(String entityName, RetainedFragment retainedFragment) {
        // An empty name or a missing retained fragment opens nothing.
        if (retainedFragment == null || Utilities.isEmpty(entityName)) {
            return;
        }
        // The lookup is first by entity id, then by display name; with equal display names, the
        // first in the metadata list wins.
        EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, entityName);
        if (entityMetaData == null) {
            ArrayList<EntityMetaDataParcelable> entityMetaDatas = EntityMetaDataLogicController.resolveEntityMetaDatas(retainedFragment);
            if (entityMetaDatas != null) {
                for (EntityMetaDataParcelable metaData : entityMetaDatas) {
                    if (entityName.equals(metaData.displayName)) {
                        entityMetaData = metaData;
                        break;
                    }
                }
            }
        }
        // An unknown name opens nothing, without a message.
        if (entityMetaData != null) {
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment,
                    new OpenEntityLevelContainerCommand(entityMetaData, entityMetaData.displayName));
        }
    }

    /**
     * Shows the level in the bottom sheet under the given tag (it replaces a level shown there);
     * a level already shown under that tag is only brought up again.
     */
    public void openLevelInBottomSheet(AbstractLevelFragment levelFragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The search is in the activity's fragment manager, the same one openCommandSearch and
        // openTaskList check. If the tag is already present, the passed levelFragment is never
        // added. replace also removes a level of the other tag, so the sheet holds the command
        // search or the task list, not both.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction().replace(R.id.bottom_sheet_main, levelFragment, tag).commit();
        }
        // The sheet is expanded even when the level was already there, so a collapsed one comes
        // back up.
        mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /*------------------------------------------ navigation ---------------------------------------*/

    /**
     * Fits the drawer to the app settings: the cockpits that exist, the MyCRM title, the circum
     * search if geo searches exist, and one item per main menu entity.
     */
    public void handleNavigationView(AppSettingsParcelable appSettings) {
        // The drawer exists only after onCreateView; without settings, the drawer keeps its
        // inflated items.
        if (mNavigationView == null || appSettings == null) {
            return;
        }
        Menu menu = mNavigationView.getMenu();

        menu.findItem(R.id.nav_cockpit).setVisible(appSettings.defaultCockpitSearch != null);
        MenuItem infoboardItem = menu.findItem(R.id.infoboard);
        infoboardItem.setVisible(appSettings.showInfoboardDesktop);
        // The infoboard item stays visible offline but cannot be chosen.
        infoboardItem.setEnabled(!mIsOfflineModeEnabled);
        if (!Utilities.isEmpty(appSettings.myCrmTitle)) {
            menu.findItem(R.id.nav_mycrm).setTitle(appSettings.myCrmTitle);
        }
        menu.findItem(R.id.nav_circumsearch).setVisible(appSettings.circumSearches != null && !appSettings.circumSearches.isEmpty());

        // The entity group is removed and the id map cleared before rebuilding, so calling this
        // again does not duplicate items or keep ids of removed ones.
        menu.removeGroup(R.id.nav_group_entities);
        mEntityMenuItems.clear();
        if (appSettings.mainMenuEntities != null) {
            int order = ENTITY_MENU_ORDER;
            for (String entityName : appSettings.mainMenuEntities) {
                EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, entityName);
                // entities without metadata are not available to this user
                if (entityMetaData == null) {
                    continue;
                }
                // Generated ids cannot clash with the fixed resource ids of the drawer. The orders
                // count up from ENTITY_MENU_ORDER, so three entities get 100, 101 and 102 and sort
                // before settings (200).
                MenuItem item = menu.add(R.id.nav_group_entities, View.generateViewId(), order++, entityMetaData.displayName);
                // The icon is resolved by the entity name, not by the display name.
                item.setIcon(Utilities.resolveDrawable(getContext(), entityName));
                // The map keeps the entity name, not the display name, because
                // handleOpenEntityLevelContainer looks the id up first.
                mEntityMenuItems.put(item.getItemId(), entityName);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before any command runs, whichever item was chosen.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        int itemId = item.getItemId();
        AbstractCommand command = null;
        if (itemId == R.id.nav_cockpit) {
            command = new OpenCockpitClassicLevelContainerCommand();
        } else if (itemId == R.id.infoboard) {
            command = new OpenCockpitInfoBoardLevelContainerCommand();
        } else if (itemId == R.id.nav_mycrm) {
            command = new OpenMyCrmLevelContainerCommand();
        } else if (itemId == R.id.favorite) {
            command = new OpenFavoritesLevelContainerCommand();
        } else if (itemId == R.id.drafts) {
            command = new OpenDraftsLevelContainerCommand();
        } else if (itemId == R.id.nav_circumsearch) {
            command = new OpenCircumSearchLevelContainerCommand();
        } else if (itemId == R.id.nav_settings) {
            command = new OpenUserSettingsLevelContainerCommand();
        } else if (itemId == R.id.nav_logout) {
            // The confirmation suspends the chain until the user answered.
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment,
                    new LogoutConfirmationCommand(getContext(), getTag()), new ResetAutoLoginCommand(),
                    new LogoutCommand(getTag()), new BackToLoginCommand());
        } else if (mEntityMenuItems.containsKey(itemId)) {
            // Entity items build their command in handleOpenEntityLevelContainer; this branch and
            // the logout branch leave command null.
            handleOpenEntityLevelContainer(mEntityMenuItems.get(itemId), mRetainedFragment);
        }

        if (command != null) {
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, command);
        }
        // The items only open something, none stays checked.
        return false;
    }

    /**
     * Shows the user's background picture in the drawer header, or the default picture.
     */
    private void setNavigationHeaderBackground() {
        // Without a header view there is nothing to colour.
        if (mNavigationView == null || mNavigationView.getHeaderCount() == 0) {
            return;
        }
        ConstraintLayout headerView = mNavigationView.getHeaderView(0).findViewById(R.id.navigationBackground);
        // An empty checksum means the user chose no picture. A checksum whose image is not cached
        // falls back to the default as well.
        String checksum = PersistenceLogicController.getString(getContext(), "background_picture_checksum", "");
        Drawable drawable = Utilities.isEmpty(checksum) ? null : ImageCacheController.resolveImage(getContext(), UserSettingsLevelFragment.FOLDER_ENTITY_NAME,
                UserSettingsLevelFragment.FOLDER_PK_NAME, UserSettingsLevelFragment.FOLDER_FIEDLNAME_NAME, checksum);
        headerView.setBackground(drawable != null ? drawable : ContextCompat.getDrawable(getContext(), R.mipmap.cursor));
    }

    /*----------------------------------------- options menu --------------------------------------*/

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        mMenuItemInbox = menu.findItem(R.id.menu_open_inbox);
        // The action view is null when the menu item has no action layout, and then the badge is
        // not shown.
        View inboxView = mMenuItemInbox.getActionView();
        if (inboxView != null) {
            // An action view gets the clicks instead of the menu item.
            inboxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTaskList();
                }
            });
            // The badge is set when the menu is built. mMenuItemInbox is kept so it can be updated
            // later.
            updateInboxBadge(inboxView);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle handles the home button first, so it opens the drawer instead of navigating
        // up.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_open_command_search) {
            openCommandSearch();
            return true;
        } else if (item.getItemId() == R.id.menu_open_inbox) {
            openTaskList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCommandSearch() {
        // An existing command search is only expanded again and keeps its state.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(COMMAND_SEARCH_FRAGMENT_TAG) == null) {
            AppSettingsParcelable appSettings = resolveAppSettings();
            // Without settings, the search gets an empty entity list instead of null.
            ArrayList<String> luceneEntities = appSettings != null && appSettings.luceneEntities != null ? appSettings.luceneEntities : new ArrayList<String>();
            openLevelInBottomSheet(CommandSearchLevelFragment.newInstance(luceneEntities), COMMAND_SEARCH_FRAGMENT_TAG);
        } else {
            mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void openTaskList() {
        if (getActivity().getSupportFragmentManager().findFragmentByTag(TASK_LIST_FRAGMENT_TAG) == null) {
            AppSettingsParcelable appSettings = resolveAppSettings();
            // Without settings, CTI calls are hidden.
            openLevelInBottomSheet(TaskListLevelFragment.newInstance(TaskType.ALL.name(), appSettings != null && appSettings.showCtiCalls), TASK_LIST_FRAGMENT_TAG);
        } else {
            mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Shows the number of unread tasks on the inbox, if its action view has a badge.
     */
    private void updateInboxBadge(View inboxView) {
        View badge = inboxView.findViewById(R.id.textView_menuItemCount);
        if (badge instanceof TextView) {
            int unreadCount = 0;
            List<TaskListItemParcelable> tasks = MetaDataLogicController.resolveArrayList(QueryTaskListCommand.TASK_LIST, TaskListItemParcelable.class);
            for (TaskListItemParcelable task : tasks) {
                if (!task.isRead) {
                    unreadCount++;
                }
            }
            // A zero count hides the badge; for example, five tasks with two unread show "2".
            badge.setVisibility(unreadCount == 0 ? View.GONE : View.VISIBLE);
            ((TextView) badge).setText(String.valueOf(unreadCount));
        }
    }

    /*------------------------------------------- dialogs -----------------------------------------*/

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Each dialog is dismissed first; its tag then decides which question was answered.
        dialog.dismiss();
        String dialogCallerId = dialog.getTag();
        if (DialogConfigurationVO.DIALOG_TAG_EXECUTE_LINK_ACTION.equals(dialogCallerId)) {
            if (mLinkUri != null) {
                mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new ProcessLinkCommand(this, mLinkUri));
            }
            // The link is cleared after either answer, so a later positive click cannot open it a
            // second time.
            mLinkUri = null;
        } else {
            if (DialogConfigurationVO.DIALOG_TAG_ASK_BIOMETRIC_AUTHENTICATION_ACTION.equals(dialogCallerId)) {
                // A yes to the biometric question is stored before the waiting chain goes on.
                PersistenceLogicController.persistBoolean(getContext(), "biometric_login_enabled", true);
            }
            // e.g. logout or a large document download confirmed
            for (CommandChain commandChain : resolveSuspendedCommandChains()) {
                commandChain.resume();
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        String dialogCallerId = dialog.getTag();
        if (DialogConfigurationVO.DIALOG_TAG_EXECUTE_LINK_ACTION.equals(dialogCallerId)) {
            mLinkUri = null;
        } else if (DialogConfigurationVO.DIALOG_TAG_ASK_BIOMETRIC_AUTHENTICATION_ACTION.equals(dialogCallerId)) {
            // The question is not asked again.
            PersistenceLogicController.persistBoolean(getContext(), "avoid_biometric_request", true);
            // Declining biometrics does not cancel the login's lazy commands; the chain continues.
            for (CommandChain commandChain : resolveSuspendedCommandChains()) {
                commandChain.resume();
            }
        } else {
            // For any other dialog, declining cancels the waiting chains; for example, the logout
            // chain stops before ResetAutoLoginCommand.
            disposeSuspendedCommandChains();
        }
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        dialog.dismiss();
        // The neutral button cancels the link question, or any other question together with its
        // waiting chains.
        if (DialogConfigurationVO.DIALOG_TAG_EXECUTE_LINK_ACTION.equals(dialog.getTag())) {
            mLinkUri = null;
        } else {
            disposeSuspendedCommandChains();
        }
    }

    /**
     * Suspended chains that wait for this fragment; a chain whose popup addresses another
     * fragment is left alone.
     */
    private List<CommandChain> resolveSuspendedCommandChains() {
        List<CommandChain> suspendedChains = new ArrayList<>();
        // This loops over a copy, so chains added to or removed from the controller meanwhile do
        // not disturb it.
        for (CommandChain commandChain : new ArrayList<>(mRetainedFragment.getCommandLogicController().getCommandChains())) {
            if (commandChain == null || !commandChain.isSuspended()) {
                continue;
            }
            AbstractCommand currentCommand = commandChain.getCurrentCommand();
            // A popup chain with no listener tag counts as this fragment's. Only a tag naming a
            // different fragment excludes the chain.
            if (currentCommand instanceof AbstractPopupCommand && ((AbstractPopupCommand) currentCommand).mDialogConfigVO != null
                    && ((AbstractPopupCommand) currentCommand).mDialogConfigVO.mDialogTagForListener != null
                    && !((AbstractPopupCommand) currentCommand).mDialogConfigVO.mDialogTagForListener.equals(getTag())) {
                continue;
            }
            suspendedChains.add(commandChain);
        }
        return suspendedChains;
    }

    private void disposeSuspendedCommandChains() {
        for (CommandChain commandChain : resolveSuspendedCommandChains()) {
            mRetainedFragment.getCommandLogicController().disposeCommandChain(commandChain);
        }
    }

    /*---------------------------------- activity results and files -------------------------------*/

    /**
     * Results of the camera (42), the gallery (43) and the file picker (44) started by the
     * FileChooserDialog for a document upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass through untouched.
        if (requestCode == StringConstants.OPEN_CAMERA_REQUEST || requestCode == StringConstants.OPEN_GALLERY_REQUEST || requestCode == StringConstants.OPEN_FILE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                FileUploadLogicController.handleActivityResult(requestCode, data, this);
            } else {
                // nothing chosen: drop the state of this upload
                mFileUploadUri = null;
                mDependentUploadFile = null;
            }
        }
    }

    /**
     * Shared files wait for the storage permission; once it is granted they are stored and the
     * upload starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == FileUploadLogicController.PERMISSION_READ_EXTERNAL_STORAGE) {
            // grantResults is empty when the permission request was interrupted. That case and a
            // denial both drop the files without uploading.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mSharedFileUris != null) {
                // The upload command is queued only when handleFileUpload reports success.
                if (FileUploadLogicController.handleFileUpload(mSharedFileUris, this, false)) {
                    mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new StartDocumentUploadCommand(this));
                }
            }
            // The files are cleared in every case, so a later permission result cannot upload them
            // again.
            mSharedFileUris = null;
        }
    }

    public Uri getFileUploadUri() {
        return mFileUploadUri;
    }

    public void setFileUploadUri(Uri fileUploadUri) {
        mFileUploadUri = fileUploadUri;
    }

    public UploadDependentFileParcelable getDependentUploadFile() {
        return mDependentUploadFile;
    }

    public void setDependentUploadFile(UploadDependentFileParcelable dependentUploadFile) {
        mDependentUploadFile = dependentUploadFile;
    }

    public void setSharedFileUris(ArrayList<String> sharedFileUris) {
        mSharedFileUris = sharedFileUris;
    }

    /*-------------------------------------------- helpers ----------------------------------------*/

    /**
     * The app settings stored at login, or null if there are none.
     */
    private AppSettingsParcelable resolveAppSettings() {
        // An empty stored value means no settings were saved at login.
        String appSettings = PersistenceLogicController.getString(getContext(), "AppSettings", "");
        // The settings are parsed again on every call, so each caller gets its own object.
        return Utilities.isEmpty(appSettings) ? null : ObjectMapperHelper.INSTANCE.getMappedParcelable(appSettings, AppSettingsParcelable.class);
    }
}
