/*
 * Base ViewPager adapter that keeps page fragments and their tags in two parallel lists indexed by
 * page position. It attaches itself to the given ViewPager when constructed. Adding, removing and
 * switching pages take the tab listener off the TabLayout during the change and add it back
 * afterwards, so tab selections caused by the update do not reach it.
 */
package de.velnerex.crm.core.level;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultFragmentPagerAdapter<T extends Fragment> extends FixedFragmentPagerAdapter
{
    /**
     * mFragments and mFragmentTags must stay the same length, with a fragment's tag at the same
     * index as the fragment.
     */
    public List<T> mFragments = new ArrayList<>();
    public List<String> mFragmentTags = new ArrayList<>();
    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    public static final String FRAGMENT_TAG = "fragmentTag";

    public DefaultFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, TabLayout tabLayout)
    {
        super(fragmentManager);
        mViewPager = viewPager;
        mViewPager.setAdapter(this);
        mTabLayout = tabLayout;
    }

    @Override
    public T getItem(int position)
    {
        return mFragments.get(position);
    }

    @Override
    public int getCount()
    {
        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Returning the current index, or POSITION_NONE, lets notifyDataSetChanged drop removed
        // pages and reposition moved ones.
        return mFragments.contains(object) ? mFragments.indexOf(object) : POSITION_NONE;
    }

    @Override
    public String getTag(int position)
    {
        return mFragmentTags.get(position);
    }

    public abstract void setTabCustomView(TabLayout.Tab tab, T fragment, Context context);

    public void addItem(T fragment, TabLayout.OnTabSelectedListener onTabSelectedListener)
    {
        // A fragment not yet attached has no tag, so its arguments must hold FRAGMENT_TAG; with
        // neither a tag nor arguments this line throws.
        mFragmentTags.add(fragment.getTag() != null ? fragment.getTag() : fragment.getArguments().getString(FRAGMENT_TAG));
        if (mTabLayout != null)
        {
            mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        }
        mFragments.add(fragment);
        notifyDataSetChanged();
        if (mTabLayout != null)
        {
            mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    public void removeItem(T fragment)
    {
        if (mTabLayout != null)
        {
            // The fragment's parent fragment is expected to be the tab listener; otherwise the
            // cast fails.
            mTabLayout.removeOnTabSelectedListener((TabLayout.OnTabSelectedListener)fragment.getParentFragment());
        }
        // The index is read before removal so the matching tag goes too; a fragment not in the
        // adapter gives -1 and the tag removal throws.
        int index = mFragments.indexOf(fragment);
        mFragmentTags.remove(index);
        mFragments.remove(fragment);
        notifyDataSetChanged();
        if (mTabLayout != null)
        {
            mTabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener)fragment.getParentFragment());
        }
    }

    public T getCurrentFragment()
    {
        int index = mViewPager.getCurrentItem();
        return index == -1 ? null : mFragments.get(index);
    }

    public void switchToLevel(TabLayout.OnTabSelectedListener onTabSelectedListener, int selectedTab)
    {
        if (mTabLayout != null)
        {
            mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        }
        mViewPager.setCurrentItem(selectedTab);
        if (mTabLayout != null)
        {
            mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    /**
     * Afterwards getCount reports 0, but getItem, addItem and the other list methods would throw
     * on the null lists.
     */
    public void dispose()
    {
        if (mFragments != null)
        {
            mFragments.clear();
            mFragments = null;
        }
        if (mFragmentTags != null)
        {
            mFragmentTags.clear();
            mFragmentTags = null;
        }
        mViewPager = null;
        mTabLayout = null;
    }
}
