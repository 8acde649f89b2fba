/*
 * Wraps a notification object and keeps it only when it is an AttributeContainerParcelable;
 * otherwise getAc returns null.
 */
package de.velnerex.crm.module.entity.localCache;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class LazyLoadImageStatus {

    private AttributeContainerParcelable mAc;

    public LazyLoadImageStatus(Object o) {
        if (o instanceof AttributeContainerParcelable)
            this.mAc = (AttributeContainerParcelable) o;
    }

    public AttributeContainerParcelable getAc() {
        return mAc;
    }

}
