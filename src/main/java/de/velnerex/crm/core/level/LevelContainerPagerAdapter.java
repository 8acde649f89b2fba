/*
 * Draws the main screen's tabs, one per level container, and unhooks each tab's close button when
 * its container is removed. A container tab shows the icon, name and optional extra icon of the
 * level currently displayed in that container, or of its root level before any level is added. It
 * offers a close button only when every level in the container can be closed.
 */
package de.velnerex.crm.core.level;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.util.Utilities;

public class LevelContainerPagerAdapter extends DefaultFragmentPagerAdapter<LevelContainerFragment> {

    public LevelContainerPagerAdapter(final FragmentManager fragmentManager, final ViewPager viewPager, final TabLayout tabLayout) {

        super(fragmentManager, viewPager, tabLayout);
    }

    @Override
    public void removeItem(final LevelContainerFragment containerFragment) {

        // The close button listener is cleared before the base class removes the fragment, while
        // this index still finds its tab.
        int i = mFragments.indexOf(containerFragment);
        TabLayout.Tab tab = mTabLayout.getTabAt(i);

        // Check if the tab contains the close button
        if (tab != null && tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.close_item) != null) {

            tab.getCustomView().findViewById(R.id.close_item).setOnClickListener(null);
        }
        super.removeItem(containerFragment);
    }

    @Override
    public void setTabCustomView(final TabLayout.Tab tab, final LevelContainerFragment fragment, final Context context) {

        AbstractLevelFragment levelToSet = null;
        boolean isRemovable = true;

        DefaultFragmentPagerAdapter<AbstractLevelFragment> levelPagerAdapter = fragment.mLevelPagerAdapter;

        if (levelPagerAdapter != null && fragment.mLevelPagerAdapter.mFragments.size() > 0) {

            // The tab tag takes the type of the first level. isRemovable stays true only while
            // each level reports closable; once one is not, later levels are no longer asked.
            // Example: closable true, false, true yields false and the plain tab layout.
            int i = 0;
            for (AbstractLevelFragment levelFragment : fragment.mLevelPagerAdapter.mFragments) {

                if (i == 0) {
                    tab.setTag(levelFragment.getLevelType());
                }
                i++;

                if (isRemovable) {
                    isRemovable = levelFragment.isClosable();
                }
            }
            // The current level will be the one of displayed level fragment
            levelToSet = fragment.mLevelPagerAdapter.getCurrentFragment();

        } else if (fragment.mRootLevel != null) {

            levelToSet = fragment.mRootLevel;
            isRemovable = fragment.mRootLevel.isClosable();
        }
        // Clearing the custom view first makes setCustomView inflate a fresh layout, tab_closable
        // or tab, instead of keeping the old one.
        View tabView = tab.setCustomView(null).setCustomView(isRemovable ? R.layout.tab_closable : R.layout.tab).getCustomView();

        if (isRemovable && tabView != null) {

            // The container fragment itself handles the close click through its onClick.
            tabView.findViewById(R.id.close_item).setOnClickListener(null);
            tabView.findViewById(R.id.close_item).setOnClickListener(fragment);
        }
        if (levelToSet != null && tabView != null) {
            ((ImageView) tabView.findViewById(R.id.image_item)).setImageDrawable(levelToSet.getLevelIcon(context));

            TextView textView = tabView.findViewById(R.id.text_item);

            // With the "useCompactTabs" preference set, the tab shows icons only and hides the
            // name.
            if (PersistenceLogicController.getBoolean(context, "useCompactTabs", false)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(Utilities.text2Html(levelToSet.getDisplayName(context)));
            }

            View extendedImageItem = tabView.findViewById(R.id.extendedImage_item);
            // The extra icon is only ever made visible here, so without one it keeps the layout's
            // own visibility.
            if (extendedImageItem instanceof ImageView && levelToSet.getExtendedLevelIcon(context) != null) {
                ((ImageView) extendedImageItem).setImageDrawable(levelToSet.getExtendedLevelIcon(context));
                extendedImageItem.setVisibility(View.VISIBLE);
            }
        }

    }


}
