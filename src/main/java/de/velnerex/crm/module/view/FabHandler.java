/*
 * Static helpers that animate a floating action button menu and slide a container out of and back
 * into view. animateFAB expands or collapses the menu: expanding fades in an overlay behind the
 * main button, makes the sub-button layouts visible and slides them from per-item offsets to their
 * resting place, while collapsing removes the overlay and slides them back to those offsets before
 * hiding them. Each sub-layout's first TextView label is hidden at once on collapse and shown when
 * the expand slide ends. onHide moves a container down by its height plus bottom margin, and
 * onShow moves it back to zero.
 */
package de.velnerex.crm.module.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;

import java.util.List;

/**
 * Part Handler, um fab anzuzeigen oder zu öffnen.
 */
public class FabHandler {

    /**
     * Property name for ObjectAnimator, which resolves it to the view's setTranslationY.
     */
    private static final String TRANSLATION_Y = "translationY";

    /**
     * floats holds one offset per entry of fabListLayouts at the same index; a shorter array
     * throws ArrayIndexOutOfBoundsException in the expand or collapse loop.
     */
    public static <T extends DependentContextListViewItem> void animateFAB(AbstractFabLevelFragment fabFragment,
                                                                           Activity activity,
                                                                           RelativeLayout fabMainLayout,
                                                                           List<RelativeLayout> fabListLayouts,
                                                                           boolean expand, float[] floats) {
        ImageButton fabMain = fabMainLayout.findViewById(R.id.fab_more);

        if (expand) {
            // The layout background fades from transparent to the overlay colour over the
            // platform's medium animation time.
            ColorDrawable[] bgColors = {new ColorDrawable(Color.TRANSPARENT),
                    new ColorDrawable(ContextCompat.getColor(activity, R.color.white_overlay))};
            TransitionDrawable transition = new TransitionDrawable(bgColors);
            fabMainLayout.setBackground(transition);
            transition.startTransition(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));

            expandFab(activity, fabMain, fabListLayouts, floats);

            // While expanded, a tap on the overlay layout calls back into the fragment's
            // handleFabAnimation.
            fabMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabFragment.handleFabAnimation();
                }
            });

        } else {
            // Resource id 0 removes the overlay background; removing the listener and resetting
            // clickable stops the collapsed layout from consuming taps.
            fabMainLayout.setBackgroundResource(0);
            fabMainLayout.setOnClickListener(null);
            fabMainLayout.setClickable(false);

            collapseFab(activity, fabMain, fabListLayouts, floats);
        }
    }

    private static void collapseFab(Context context, ImageButton fabImgBtn, List<RelativeLayout> fabListLayouts, float[] floats) {
        fabImgBtn.setImageResource((R.drawable.ic_more));

        AnimatorSet set = new AnimatorSet();

        // One animator per sub-layout, all started together as one set.
        Animator[] animators = new Animator[fabListLayouts.size()];
        for (int i = 0, cnt = fabListLayouts.size(); i < cnt; i++) {
            RelativeLayout r = fabListLayouts.get(i);
            TextView tv = getTextViewFrom(r);
            // Each layout is paired with its first TextView child and the offset at the same
            // index.
            animators[i] = createCollapseAnimator(context, r, tv, floats[i]);
        }
        set.playTogether(animators);
        set.start();
        animateFab(fabImgBtn);
    }

    private static void expandFab(Context context, ImageButton fabImgBtn, List<RelativeLayout> fabListLayouts, float[] floats) {
        fabImgBtn.setImageResource((R.drawable.ic_more));
        AnimatorSet set = new AnimatorSet();

        Animator[] animators = new Animator[fabListLayouts.size()];
        for (int i = 0, cnt = fabListLayouts.size(); i < cnt; i++) {
            RelativeLayout r = fabListLayouts.get(i);
            // Layouts are made visible before animating because collapse leaves them INVISIBLE.
            r.setVisibility(View.VISIBLE);
            TextView tv = getTextViewFrom(r);
            animators[i] = createExpandAnimator(context, r, tv, floats[i]);
        }
        set.playTogether(animators);
        set.start();
        animateFab(fabImgBtn);
    }


    /**
     * Scans children in order and returns the first TextView, or null when there is none.
     */
    private static TextView getTextViewFrom(RelativeLayout r) {
        for (int j = 0, cnt2 = r.getChildCount(); j < cnt2; j++) {
            if (r.getChildAt(j) instanceof TextView) {
                return (TextView) r.getChildAt(j);
            }
        }
        return null;
    }

    private static Animator createCollapseAnimator(final Context context, final View fabView, final View tv, final float collapsedTranslation) {
        // Slides from 0 to the given offset, e.g. an offset of 200 moves the layout 200 px down
        // from its resting place.
        Animator collapseAnimator = ObjectAnimator.ofFloat(fabView, TRANSLATION_Y, 0f, collapsedTranslation)
                .setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the slide ends, so the item stays visible while it
                // moves.
                fabView.setVisibility(View.INVISIBLE);
            }
        });
        // The label is hidden right away, before the slide starts.
        tv.setVisibility(View.GONE);
        return collapseAnimator;
    }

    private static Animator createExpandAnimator(Context context, final View fabView, final View tv, final float expandedTranslation) {
        // The reverse path of the collapse, from the offset back to 0.
        Animator expandAnimator = ObjectAnimator.ofFloat(fabView, TRANSLATION_Y, expandedTranslation, 0f)
                .setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The label appears only after the layout has reached its resting place.
                tv.setVisibility(View.VISIBLE);
            }
        });

        return expandAnimator;
    }

    /**
     * Startet die Animation des Fab-Icons, falls es animierbar ist.
     *
     * @param fabImgBtn Button zum Ausklappen
     */
    private static void animateFab(ImageButton fabImgBtn) {
        // Only drawables implementing Animatable are started; any other drawable stays static.
        Drawable drawable = fabImgBtn.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * hide fab button.
     *
     * @param v -> view
     */
    public static void onHide(View v) {
        if (v != null) {
            int bottomMargin = 0;
            // Only LinearLayout params contribute a bottom margin; under any other parent layout
            // it counts as 0.
            if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                bottomMargin = ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin;
            }

            // E.g. height 56 and margin 16 give 72, moving the view down by its full height plus
            // margin; a result of 0, such as an unmeasured view with no margin, skips the
            // animation.
            int y = v.getHeight() + bottomMargin;
            if (y != 0)
                v.animate().translationY(y).setInterpolator(new AccelerateInterpolator(2)).start();
        }
    }

    /**
     * show fab again.
     *
     * @param v -> view
     */
    public static void onShow(View v) {
        if (v != null) {
            // Animates back to translation 0, undoing the offset set by onHide.
            v.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }
}
