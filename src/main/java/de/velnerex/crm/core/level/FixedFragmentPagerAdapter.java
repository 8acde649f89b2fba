package de.velnerex.crm.core.level;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter of fragments like FragmentPagerAdapter, but each page's fragment is kept in the
 * fragment manager under the tag given by getTag(position) rather than under a tag made of the
 * position. Pages can therefore be added, removed and moved without the pager mixing up their
 * fragments. A page's fragment is detached when the pager lets go of it, and removed from the
 * fragment manager once it is no longer part of the adapter (getItemPosition answers
 * POSITION_NONE).
 */
public abstract class FixedFragmentPagerAdapter extends PagerAdapter
{
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FixedFragmentPagerAdapter(FragmentManager fragmentManager)
    {
        mFragmentManager = fragmentManager;
    }

    /**
     * @return the fragment of the page at the given position
     */
    public abstract Fragment getItem(int position);

    /**
     * @return the fragment manager tag of the page at the given position; it must not change
     * while the page exists
     */
    public abstract String getTag(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container)
    {
        // Fragments are added into the container by its view id, so a pager without an id would
        // have no place to put them.
        if (container.getId() == View.NO_ID)
        {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        if (mCurTransaction == null)
        {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String tag = getTag(position);
        // A fragment found under its tag was detached earlier and is attached again, so a page
        // keeps its fragment even after it has moved to another position.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null)
        {
            mCurTransaction.attach(fragment);
        }
        else
        {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // Pages other than the current one start hidden, and setPrimaryItem shows the page that is
        // on screen.
        if (fragment != mCurrentPrimaryItem)
        {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        if (mCurTransaction == null)
        {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        // A page still in the adapter is only detached, so instantiateItem can attach it again
        // under the same tag.
        if (getItemPosition(object) == POSITION_NONE)
        {
            // the page was taken out of the adapter: its fragment is not needed any more
            mCurTransaction.remove(fragment);
        }
        else
        {
            mCurTransaction.detach(fragment);
        }
        // The reference is dropped so the next setPrimaryItem does not hide a fragment that was
        // detached or removed.
        if (fragment == mCurrentPrimaryItem)
        {
            mCurrentPrimaryItem = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem)
        {
            if (mCurrentPrimaryItem != null)
            {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container)
    {
        if (mCurTransaction != null)
        {
            // Runs every step of one pager update at once and at once, so fragment views exist
            // when isViewFromObject compares them. It also runs after state was saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState()
    {
        // No pager state is kept here. Pages find their fragments again by tag in the fragment
        // manager.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }
}
