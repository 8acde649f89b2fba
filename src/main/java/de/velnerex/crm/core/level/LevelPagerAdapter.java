/*
 * Draws each level's breadcrumb tab with a black display name, the level icon, an optional extra
 * icon and a next_item image on every tab but the first.
 */
package de.velnerex.crm.core.level;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.util.Utilities;

public class LevelPagerAdapter extends DefaultFragmentPagerAdapter<AbstractLevelFragment> {

    public LevelPagerAdapter(final FragmentManager fragmentManager, final ViewPager viewPager, final TabLayout tabLayout) {

        super(fragmentManager, viewPager, tabLayout);
    }

    @Override
    public void setTabCustomView(final TabLayout.Tab tab, final AbstractLevelFragment fragment, final Context context) {

        // Clearing first forces a fresh tab_breadcrumb_default view; if none results, the tab is
        // left as is.
        TabLayout.Tab tabOfChild = tab.setCustomView(null).setCustomView(R.layout.tab_breadcrumb_default);
        View tabView = tabOfChild.getCustomView();

        if (tabView == null) {
            return;
        }

        TextView textView = tabView.findViewById(R.id.txt_item);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        textView.setText(Utilities.text2Html(fragment.getDisplayName(context)));


        ((ImageView) tabView.findViewById(R.id.image_item)).setImageDrawable(fragment.getLevelIcon(context));
        View extendedImageItem = tabView.findViewById(R.id.extendedImage_item);
        // The extra icon is shown when the level has one and is never hidden here.
        if (extendedImageItem instanceof ImageView && fragment.getExtendedLevelIcon(context) != null) {
            ((ImageView) extendedImageItem).setImageDrawable(fragment.getExtendedLevelIcon(context));
            extendedImageItem.setVisibility(View.VISIBLE);
        }

        ImageView nextItem = tabView.findViewById(R.id.next_item);

        // Example: for tabs at positions 0, 1 and 2, next_item is hidden on 0 and shown on 1 and
        // 2.
        nextItem.setVisibility(tabOfChild.getPosition() == 0 ? View.GONE : View.VISIBLE);
    }


}
