package de.velnerex.crm.module.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Ansicht der ViewPager-Seiten:
 * - pages left of the current one (pos < -1) and right of the next one (pos > 1) are invisible
 * - the current page (-1 <= pos <= 0) is shown unchanged
 * - the next page (0 < pos <= 1) fades in, is held in place against the scroll and scales up
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    /**
     * The next page grows from 75% size at position 1 to full size at position 0.
     */
    private static final float MIN_SCALE = 0.75f;

    /**
     * Transformation from the first to the last page.
     *
     * @param view     View dieser Seite
     * @param position Relative Position dieser View zum aktuellen Bildschirmmittelpunkt
     */
    @Override
    public void transformPage(final View view, final float position) {
        // Width in pixels, used to offset the natural scroll of the incoming page.
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Unendlich, -1) = Seite links außerhalb; unsichtbare Seite
            view.setAlpha(0);

        } else if (position <= 0) { // [-1, 0] = Seite nach rechts schwenken; sichtbare Seite
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1] = Seite nach links schwenken; sichtbare Seite
            // Abblenden
            view.setAlpha(1 - position);

            // X-Scrollen (Verstecken der alten Seite)
            view.setTranslationX(pageWidth * -position);

            // verkleinern
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Unendlich] = Seite rechts außerhalb; unsichtbare Seite
            view.setAlpha(0);
        }
    }

}
