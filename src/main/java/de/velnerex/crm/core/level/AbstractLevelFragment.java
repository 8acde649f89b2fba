/*
 * Base page fragment for one "level" inside a pager. It keeps the fragment registered with the
 * ProgressIndicatorObserver singleton only while the page can be seen, and it shows or hides a
 * progress view when a ProgressIndicatorEvent arrives. It saves its notification messages in the
 * instance state. After recreation a context level merges them into its parent level, and the
 * pager tab is then redrawn. getRetainedVO looks up the retained command fragment, the cursor main
 * fragment and the level container, and executeCommand hands commands to the retained fragment's
 * command chain. persistLocalContent parks list content in the retained fragment's cache so that
 * subclasses can take it back after recreation.
 */
package de.velnerex.crm.core.level;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.module.view.ProgressIndicatorEvent;
import de.velnerex.crm.module.view.ProgressIndicatorObserver;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class AbstractLevelFragment extends Fragment implements ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener, Observer {

    /**
     * Notification messages shown for this level. onActivityCreated either replaces this list or
     * appends to it, so other code should not hold on to a reference to it.
     */
    public ArrayList<AbstractNotificationMessage> messages = new ArrayList<>();
    /**
     * Changed through setOfflineEnabled, which subclasses override to update their views as well.
     */
    protected boolean mOfflineEnabled;
    protected boolean mIsDependentLevel;
    public boolean mCloseWithoutVerify;

    public abstract Drawable getLevelIcon(Context applicationContext);

    public abstract LevelType getLevelType();

    public abstract String getDisplayName(Context applicationContext);

    public Drawable getExtendedLevelIcon(Context context) {
        return null;
    }

    /**
     * When true, restored messages go to the parent fragment, which is cast to
     * AbstractLevelFragment and so must be one.
     */
    public boolean isContextLevel() {
        return false;
    }

    public boolean isClosable() {
        return true;
    }

    public boolean beforeClose(AbstractCommand nextCommand) {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // only on first time
        if (savedInstanceState == null) {
            // Registers only on first creation. After recreation, onResume or a visibility hint
            // registers again through onResumeFragment.
            ProgressIndicatorObserver.getInstance().addObserver(this);
        }

        // Offline mode is only switched on here, never off. mCursorMainFragment comes from a tag
        // lookup and must exist at this point.
        if (getRetainedVO().mCursorMainFragment.mIsOfflineModeEnabled) {
            setOfflineEnabled(true);
        }


        if (savedInstanceState != null) {
            // reattach messages
            AbstractLevelFragment target = isContextLevel() ? (AbstractLevelFragment) getParentFragment() : this;
            ArrayList<AbstractNotificationMessage> restored = savedInstanceState.getParcelableArrayList("messages");
            if (target == this) {
                // Its own level takes the restored list as it is, so it is null when no "messages"
                // key was saved. A parent level keeps its current list and only appends non-null
                // restored entries.
                target.messages = restored;
            } else if (restored != null) {
                target.messages.addAll(restored);
            }
            // update tabs for messages
            LevelContainerFragment lc = getRetainedVO().mLevelContainerFragment;
            if (lc != null) {
                // An index of -1 means the target is not one of the pager's fragments, so no tab
                // view is rebuilt.
                int index = lc.mLevelPagerAdapter.mFragments.indexOf(target);
                if (index != -1) {
                    lc.mLevelPagerAdapter.setTabCustomView(lc.mTabLayout.getTabAt(index), target, getContext());
                }
            }
        }
    }

    protected void setOfflineEnabled(boolean offlineEnabled) {
        mOfflineEnabled = offlineEnabled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // persist messages
        outState.putParcelableArrayList("messages", messages);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // With pager visibility hints, a page can become visible or hidden without
        // onResume/onPause. These branches keep the observer registration matching what the user
        // can actually see; a fragment that is not added (never attached, or already gone) can't be seen.
        if (visible) {
            // Registers only when the fragment is attached and not yet resumed. Otherwise onResume
            // has already called onResumeFragment.
            if (!isResumed() && isAdded()) {
                onResumeFragment();
            }
        } else {
            // Unregisters only when the fragment's view is no longer visible on screen.
            if (!isVisible()) {
                onPauseFragment();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }

    /**
     * Called from onResume and from setUserVisibleHint. Removing before adding keeps an already
     * registered fragment from being registered twice.
     */
    protected void onResumeFragment() {
        ProgressIndicatorObserver.getInstance().deleteObserver(this);
        ProgressIndicatorObserver.getInstance().addObserver(this);
    }

    protected void onPauseFragment() {
        ProgressIndicatorObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, because update looks up the progress view through
        // getView.
        ProgressIndicatorObserver.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    public void executeCommand(List<AbstractCommand> commands) {
        // Passes the list as an array in the same order, so the command chain keeps the list
        // order.
        executeCommand(commands.toArray(new AbstractCommand[commands.size()]));
    }

    public void executeCommand(AbstractCommand... mCommands) {
        final RetainedVO retainedVO = getRetainedVO();
        if (retainedVO != null) {
            // The retained fragment's controller builds a chain from the commands and the retained
            // fragment itself.
            retainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(retainedVO.mRetainedFragment, mCommands);
        }
    }

    /**
     * Returns a new holder on each call, and any of its fields may be null. The level container is
     * the grandparent when the parent is itself a level, which is the nested or context case, and
     * otherwise it is the parent. The other two fragments are found by tag in the activity's
     * fragment manager, so the fragment must be attached to an activity.
     */
    public RetainedVO getRetainedVO() {
        final FragmentActivity activity = getActivity();
        final LevelContainerFragment levelContainerFragment = getParentFragment() instanceof AbstractLevelFragment
                && getParentFragment().getParentFragment() instanceof LevelContainerFragment
                ? (LevelContainerFragment) getParentFragment().getParentFragment()
                : getParentFragment() instanceof LevelContainerFragment ? (LevelContainerFragment) getParentFragment() : null;
        final CursorMainFragment cursorMainFragment = (CursorMainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CursorMainFragment.class.getName());
        final RetainedFragment retainedFragment = (RetainedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RETAINED_FRAGMENT_MAIN");

        final RetainedVO retainedVO = new RetainedVO();
        retainedVO.mRetainedFragment = retainedFragment;
        retainedVO.mLevelContainerFragment = levelContainerFragment;
        retainedVO.mCursorMainFragment = cursorMainFragment;
        return retainedVO;
    }


    /**
     * Stores the list under levelContentId in the retained fragment's cache. Nothing is stored
     * when there is no retained fragment. AbstractListLevelFragment.getListContent reads the entry
     * back and clears it.
     */
    public static <T extends Parcelable> void persistLocalContent(AbstractLevelFragment instance, String levelContentId, ArrayList<T> listContentParcelables) {
        if (instance.getRetainedVO().mRetainedFragment != null) {
            new SaveListStateParcelableCacheAccessor<T>(instance.getRetainedVO().mRetainedFragment).getCache()
                    .put(levelContentId, listContentParcelables);
        }
    }

    @Override
    public void update(final Observable observable, Object data) {
        // Ignores any other notification data and does nothing while there is no view or no
        // progress view.
        if (data instanceof ProgressIndicatorEvent && resolveProgressIndicator() != null) {
            final ProgressIndicatorEvent event = (ProgressIndicatorEvent) data;
            resolveProgressIndicator().setVisibility(event.isShowProgress() ? View.VISIBLE : View.GONE);
        }
    }

    protected View resolveProgressIndicator() {
        // Returns null both before the view exists and when the layout has no view with that id.
        return getView() != null ? getView().findViewById(R.id.sliding_content_view_progress) : null;
    }

    /**
     * Plain holder for the three lookups done by getRetainedVO, with no caching.
     */
    public static class RetainedVO {
        public RetainedFragment mRetainedFragment;
        public CursorMainFragment mCursorMainFragment;
        public LevelContainerFragment mLevelContainerFragment;
    }

}
