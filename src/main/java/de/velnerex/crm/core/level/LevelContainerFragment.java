/*
 * Hosts one tab of the main screen: a pager of level fragments with a scrollable breadcrumb tab
 * row above it. On first creation it opens its root level through a command chain run by the
 * retained fragment's command controller. On recreation it instead re-registers the level
 * fragments that the child fragment manager restored. Selecting a breadcrumb tab runs a chain that
 * closes every level to its right and switches to it, and the close button on the parent's tab
 * closes the whole container.
 */
package de.velnerex.crm.core.level;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.CloseLevelCommand;
import de.velnerex.crm.core.level.command.CloseLevelContainerBuilderCommand;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.SwitchToLevelCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment contains the whole functionality of a
 * "sub application", a list or tab of Levels.
 * <p>
 * It adds and removes Levels and Tabs if needed. Needs an argument as
 * rootLevel containing a Fragment which depends on the intention of this
 * container (list for a certain Entity for example).
 */
public class LevelContainerFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * Adapter over this container's levels; each level gets one breadcrumb tab in mTabLayout.
     */
    public DefaultFragmentPagerAdapter<AbstractLevelFragment> mLevelPagerAdapter;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;

    /**
     * The root level Fragment to set.
     */
    public AbstractLevelFragment mRootLevel;


    /**
     * Creates a new LevelContainerFragment with the passed parameters.
     *
     * @param levelFragment   The AbstractLevelFragment to display as root level.
     * @param fragmentTagIndex The fragment tag index number.
     * @return a new <code>LevelContainerFragment</code> with reference to levelFragment
     */
    public static LevelContainerFragment newInstance(AbstractLevelFragment levelFragment, int fragmentTagIndex) {

        LevelContainerFragment fragment = new LevelContainerFragment();
        Bundle args = new Bundle();
        // The index is stored as a string under "fragmentTag"; the root level is kept only in a
        // field, not in the arguments bundle.
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        fragment.setArguments(args);

        fragment.setRootLevel(levelFragment);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_level_container, container, false);

        mViewPager = v.findViewById(R.id.viewPager_fragment);
        // Keeps up to ten levels on each side of the shown one alive, so paging along the
        // breadcrumb does not destroy their fragments.
        mViewPager.setOffscreenPageLimit(10);

        mTabLayout = v.findViewById(R.id.tabs_fragment);

        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mLevelPagerAdapter = new LevelPagerAdapter(getChildFragmentManager(), mViewPager, mTabLayout);

        // setupWithViewPager creates one tab per adapter page and installs its own selection
        // listener, which the block below takes out again.
        mTabLayout.setupWithViewPager(mViewPager);


        // Remove the view pager's own tab listener so tab selection is handled by this fragment only
        try {
            // Reads the TabLayout's private listener field so that a tab tap no longer moves the
            // pager directly; the move is done by SwitchToLevelCommand from handleCloseLevels
            // instead. If the field cannot be found or read, the error is logged and the default
            // listener stays.
            Field field = mTabLayout.getClass().getDeclaredField("currentVpSelectedListener");
            field.setAccessible(true);
            TabLayout.OnTabSelectedListener layout = (TabLayout.OnTabSelectedListener) field.get(mTabLayout);

            mTabLayout.removeOnTabSelectedListener(layout);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(getClass().getName(), "Error while trying to resolve field currentVpSelectedListener with use of reflection!", e);
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        CursorMainFragment parentFragment = (CursorMainFragment) getParentFragment();

        RetainedFragment retainedFragment = (RetainedFragment) getParentFragment().getActivity().getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");

        // No child fragments means a fresh start, so the parent's tag index counter is advanced
        // and the root level is opened through a command. Otherwise the fragment manager has
        // restored the levels, and each AbstractLevelFragment among them is added to the new
        // adapter in manager order.
        if (getChildFragmentManager().getFragments() == null || getChildFragmentManager().getFragments().size() == 0) {

            parentFragment.mFragmentTagIndex++;

            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new OpenEntityLevelCommand(mRootLevel, this));

        } else {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {

                if (fragment instanceof AbstractLevelFragment) {

                    mLevelPagerAdapter.addItem(((AbstractLevelFragment) fragment), this);
                }
            }
        }
        // After a state restore, the parent's tab for this container is redrawn, found by this
        // fragment's index in the parent's adapter.
        if (savedInstanceState != null) {
            parentFragment.mLevelContainerPagerAdapter.setTabCustomView(parentFragment.mTabLayout.getTabAt(parentFragment.mLevelContainerPagerAdapter.mFragments.indexOf(this)), this, getContext());
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // The tab listener is attached only while resumed, so taps during pause start no command
        // chain.
        if (mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(this);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        if (mTabLayout != null) {
            mTabLayout.addOnTabSelectedListener(this);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the adapter and drops all view and level references held by the destroyed
        // fragment.
        if (mLevelPagerAdapter != null) {
            mLevelPagerAdapter.dispose();
            mLevelPagerAdapter = null;
        }
        if (mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(this);
            mTabLayout = null;
        }

        mViewPager = null;
        mRootLevel = null;
    }

    @Override
    public void onClick(View view) {

        // Acts as the listener of the close button on the parent's tab (see
        // LevelContainerPagerAdapter). It passes the number of open levels, or 1 when the adapter
        // is already gone, together with the parent's selected tab position.
        RetainedFragment retainedFragment = (RetainedFragment) getParentFragment().getActivity().getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        int containerSize = mLevelPagerAdapter != null ? mLevelPagerAdapter.getCount() : 1;
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new CloseLevelContainerBuilderCommand(containerSize, ((CursorMainFragment) getParentFragment()).mTabLayout.getSelectedTabPosition()));
    }

    private void setRootLevel(AbstractLevelFragment levelFragment) {

        mRootLevel = levelFragment;
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {

        // Reselecting the current tab also closes every level after it.
        handleCloseLevels(tab);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {

        handleCloseLevels(tab);
    }

    /**
     * Looks up the retained fragment that owns the command controller and runs the commands for
     * the chosen position as one chain.
     */
    private void handleCloseLevels(final TabLayout.Tab tab) {

        RetainedFragment retainedFragment = (RetainedFragment) getParentFragment().getActivity().getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        List<AbstractCommand> closeLevelCommands = resolveCloseLevelCommands(tab.getPosition());
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, closeLevelCommands.toArray(new AbstractCommand[0]));

    }

    /**
     * Builds one CloseLevelCommand per tab right of the selected one, from the last tab down, then
     * a switch and a reload. Example: with four tabs and position 1 this gives Close(3), Close(2),
     * Switch(1), Reload. With one tab, or with the last tab selected, only Switch and Reload are
     * added.
     */
    public ArrayList<AbstractCommand> resolveCloseLevelCommands(int selectedTabPosition) {

        ArrayList<AbstractCommand> commands = new ArrayList<>();

        if (mTabLayout.getTabCount() > 1) {

            for (int i = mTabLayout.getTabCount() - 1; i > selectedTabPosition; i--) {

                commands.add(new CloseLevelCommand(i, this));
            }
        }

        commands.add(commands.size(), new SwitchToLevelCommand(selectedTabPosition));
        commands.add(commands.size(), new ReloadLevelContainerTabsCommand());

        return commands;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

        dialog.dismiss();
        if ("LEVEL_MAX_COUNT".equals(dialog.getTag())) {
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {

        dialog.dismiss();
    }
}
