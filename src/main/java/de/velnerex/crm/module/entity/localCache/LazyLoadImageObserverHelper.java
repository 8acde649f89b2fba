/*
 * Starts the image lazy load for a container when notified with a LazyLoadImageStatus that holds
 * one, using the activity and fragment given at construction. Other notification objects, and a
 * status whose container is null, are ignored.
 */
package de.velnerex.crm.module.entity.localCache;

import android.app.Activity;

import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.Observable;
import java.util.Observer;

public class LazyLoadImageObserverHelper implements Observer {

    private Activity mActivity;
    private CursorMainFragment mCursorMainFragment;

    public LazyLoadImageObserverHelper(Activity activity, CursorMainFragment fragment) {
        this.mActivity = activity;
        this.mCursorMainFragment = fragment;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof LazyLoadImageStatus) {
            AttributeContainerParcelable ac = ((LazyLoadImageStatus) o).getAc();
            if (ac != null) {
                // Images already cached or too large are only marked done; the others are queued.
                ImageCacheController.storeImagesOfAttributeContainer(mActivity, ac, mCursorMainFragment);
            }
        }
    }
}
