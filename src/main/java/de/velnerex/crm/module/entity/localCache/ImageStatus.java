/*
 * Carries one field's image-load progress state, which ImageCacheController hands to
 * DefaultObservable. isLoading is fixed in the constructor and is true only for VISIBLE.
 */
package de.velnerex.crm.module.entity.localCache;

public class ImageStatus {

    public enum ProgressVisibility {
        VISIBLE, INVISIBLE
    }

    private String mFieldName;
    private ProgressVisibility mVisibility;
    private boolean mIsLoading;

    public ImageStatus(String fieldName, ProgressVisibility visibility) {
        this.mFieldName = fieldName;
        this.mVisibility = visibility;
        this.mIsLoading = (mVisibility == ProgressVisibility.VISIBLE);
    }

    public String getFieldName() {
        return mFieldName;
    }

    public ProgressVisibility getProgressVisibility() {
        return mVisibility;
    }

    public boolean isLoading() {
        return mIsLoading;
    }
}
