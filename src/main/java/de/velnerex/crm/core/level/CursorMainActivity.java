/*
 * Hosts the main CRM screen and turns incoming intents and back presses into command chains. On
 * first creation, onCreate packs the launching intent's link, action, shared files and optional
 * task into a bundle for CursorMainFragment, then starts StartService. Later intents go through
 * onNewIntent into handleActionItems, and any resulting commands go to the CommandLogicController
 * singleton. Back presses close the drawer, then the top level of the current container, and on
 * the first container a second press within two seconds closes everything, logs out and exits.
 * Both paths find the main fragment as the target of the RetainedFragment tagged
 * "RETAINED_FRAGMENT_MAIN".
 */
package de.velnerex.crm.core.level;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.connectivity.StartService;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.command.CleanUpDataBaseCommand;
import de.velnerex.crm.core.level.command.CloseAppCommand;
import de.velnerex.crm.core.level.command.CloseLevelCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerBuilderCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerCommand;
import de.velnerex.crm.core.level.command.PerformActionOnTaskCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelContainerCommand;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.commandsearch.command.ProcessLinkCommand;
import de.velnerex.crm.module.fileUpload.FileUploadLogicController;
import de.velnerex.crm.module.session.command.LogoutCommand;
import de.velnerex.crm.util.LinkHandler;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CursorMainActivity extends ConnectionChangeReceiverActivity {

    /**
     * Armed by a back press on the first container and cleared by a posted Runnable 2000 ms later;
     * a back press while it is true runs the exit chain.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        // Only on fresh creation: after recreation the fragment manager restores the fragment, and
        // the service is not started again.
        if (savedInstanceState == null) {
            // During initial setup, plug in the main fragment.
            if (findViewById(R.id.content_frame) != null) {

                //Sammeln relevanter Daten, die von anderen Apps uebergeben wurden
                Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
                bundle.putString("linkUri", getIntent().getDataString());
                bundle.putString("actionId", getIntent().getAction());
                ArrayList<String> list = FileUploadLogicController.getUrisFromClipDataWithCheck(getIntent().getClipData(), getApplicationContext());
                bundle.putStringArrayList("sharedFiles",list);

                // The optional "map" extra holds a serialized task that is mapped to a
                // TaskListItemParcelable; it is stored under the task key only when mapping yields
                // one.
                String taskMap = getIntent().getExtras() != null ? (String) getIntent().getExtras().get("map") : null;
                TaskListItemParcelable task = taskMap != null ? ObjectMapperHelper.INSTANCE.getMappedParcelable(taskMap, TaskListItemParcelable.class) : null;

                if(task != null)
                    bundle.putParcelable("de.velnerex.crm.task", task);

                // Tagged with its class name so onBackPressed can find it again.
                Fragment fragment = CursorMainFragment.newInstance(bundle);
                // Add the Fragment to the activity
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment, CursorMainFragment.class.getName());
                ft.commit();
            }
            startService(new Intent(this, StartService.class));
        }
    }

    @Override
    public void onBackPressed() {

        // instanceof is also false when no fragment carries the tag, so the drawer check is
        // skipped.
        Fragment cursorMainFragment = getSupportFragmentManager().findFragmentByTag(CursorMainFragment.class.getName());
        if(cursorMainFragment instanceof CursorMainFragment) {

            CursorMainFragment cmf = (CursorMainFragment)cursorMainFragment;
            DrawerLayout drawerLayout = (DrawerLayout) cmf.getView().findViewById(R.id.drawer_layout);
            // An open drawer consumes the back press without touching levels.
            if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
        }

        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        CursorMainFragment cursorMainFrag = (CursorMainFragment)retainedFragment.getTargetFragment();

        List<LevelContainerFragment> levelFragmentList = cursorMainFrag.mLevelContainerPagerAdapter.mFragments;
        List<AbstractCommand> commandChain = new ArrayList<>();
        // Position 0 is the first container, which a single back press never closes; any other
        // position loses its top level.
        int currentLevelPosition = cursorMainFrag.mLevelContainerPagerAdapter.mViewPager.getCurrentItem();
        if(currentLevelPosition != 0){
            LevelContainerFragment currentLevelContainerFragment = levelFragmentList.get(currentLevelPosition);
            // Index of the last level. With 3 levels this closes level 2; with 1 level it closes
            // level 0, so the container itself is closed and the pager switches to container 0,
            // with tabs reloaded in both cases.
            int currentLevelCount = currentLevelContainerFragment.mLevelPagerAdapter.getCount() - 1;
            commandChain.add(new CloseLevelCommand(currentLevelCount, currentLevelContainerFragment));
            if(currentLevelCount == 0) {
                commandChain.add(new CloseLevelContainerCommand(currentLevelPosition));
                commandChain.add(new SwitchToLevelContainerCommand(0));
            }
            commandChain.add(new ReloadLevelContainerTabsCommand());
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandChain);
        }else {
            if(doubleBackToExitPressedOnce) {
                // Every container gets a close command; levelCount falls back to 1 when a
                // container has no level adapter.
                for (int position = levelFragmentList.size() - 1; position >= 0; position--) {
                    LevelContainerFragment levelContainerFragment = levelFragmentList.get(position);
                    int levelCount = 1;
                    if(levelContainerFragment.mLevelPagerAdapter != null)
                        levelCount = levelContainerFragment.mLevelPagerAdapter.getCount();
                    commandChain.add(new CloseLevelContainerBuilderCommand(levelCount, position));
                }
                // Runs after all containers are closed: logout with the fragment's tag, database
                // cleanup with false, then closing the app.
                commandChain.add(new LogoutCommand(cursorMainFrag.getTag()));
                commandChain.add(new CleanUpDataBaseCommand(false));
                commandChain.add(new CloseAppCommand());
                retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandChain);
            }else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getString(R.string.closeApp_message), Toast.LENGTH_SHORT).show();
                // The Handler is bound to the calling UI thread's looper, so the flag is reset on
                // the same thread that reads it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // metaInfo comes from its own serializable extra and is attached only when a task was
        // passed.
        TaskListItemParcelable item = intent.getParcelableExtra("de.velnerex.crm.task");
        if(item != null)
            item.metaInfo = (Map)intent.getSerializableExtra("de.velnerex.crm.task.metaInfo");
        String actionString = intent.getAction();
        String dataString = intent.getDataString();

        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        CursorMainFragment cursorMainFrag = (CursorMainFragment)retainedFragment.getTargetFragment();

        // Unlike onCreate, the clip data URIs are read without the checking variant; nothing is
        // chained when no command results.
        List<AbstractCommand> commandList = handleActionItems(item, actionString, dataString, FileUploadLogicController.getUrisFromClipData(intent.getClipData()), cursorMainFrag);
        if(commandList.size() > 0)
            CommandLogicController.getINSTANCE().createCommandChain(retainedFragment,commandList);
    }


    /**
     * Builds commands from an intent's parts without running them, except that a file upload is
     * started directly and adds no command. Example: ACTION_VIEW with a CRM link gives one
     * ProcessLinkCommand, while ACTION_SEND with URIs gives an empty list.
     */
    public static ArrayList<AbstractCommand> handleActionItems(TaskListItemParcelable item, String actionString, String dataString, ArrayList<String> sharedFileUris, CursorMainFragment cursorMainFrag) {
        ArrayList<AbstractCommand> commandList = new ArrayList<>();

        //Behandeln des Intent, wenn ein CRM-Link geöffnet werden soll
        if(Intent.ACTION_VIEW.equals(actionString) && LinkHandler.isCrmLink(dataString, cursorMainFrag.getContext())){
            commandList.add(new ProcessLinkCommand(cursorMainFrag, dataString));
        }

        //Behandeln des Intent, wenn eine Datei hochgeladen werden soll
        if((Intent.ACTION_SEND.equals(actionString)  || Intent.ACTION_SEND_MULTIPLE.equals(actionString)) && sharedFileUris != null){

            // Without permission the URIs are parked on the fragment instead of being uploaded.
            if(FileUploadLogicController.checkUserPermission(cursorMainFrag)){
                FileUploadLogicController.handleFileUpload(sharedFileUris, cursorMainFrag, false);
            }else{
                cursorMainFrag.setSharedFileUris(sharedFileUris);
            }

        //Behandeln des Intent, wenn eine Quickactions in der App ausgeführt werden soll
        }else if(item != null){
            TaskListActionLogicController logicController = new TaskListActionLogicController(item.taskType);
            List<AbstractEntryAction> actionList = logicController.resolveActions();
            if(actionList != null && actionList.size() > 0) {
                List<TaskListItemParcelable> itemList = new ArrayList<>();
                itemList.add(item);
                // An empty or MAIN action runs the first resolved action for the task type.
                if (Utilities.isEmpty(actionString) || actionString.equals(Intent.ACTION_MAIN)) {
                    commandList.add(new PerformActionOnTaskCommand((TaskListAction) actionList.get(0), itemList));
                }
                for (AbstractEntryAction action : actionList) {
                    // The intent action is compared with each action's localized label, so a
                    // quick-action intent names its action by label; break keeps only the first
                    // match.
                    String actionName = cursorMainFrag.getString(action.getStringRes());
                    if (actionName.equals(actionString)) {
                        commandList.add(new PerformActionOnTaskCommand((TaskListAction) action, itemList));
                        break;
                    }
                }
            }
        }
        return commandList;
    }
}
