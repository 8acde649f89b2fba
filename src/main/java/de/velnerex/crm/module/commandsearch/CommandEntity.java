/*
 * Holds one entity choice for the command search: the entity key, its display name, a checked flag
 * and an icon given as a resource name string. All fields are set in the constructor. Only the
 * checked flag has a setter, so it is the only value that can change afterwards.
 */
package de.velnerex.crm.module.commandsearch;

public class CommandEntity {
    private boolean mIsChecked;
    private String mEntity;
    private String mDisplayName;
    /**
     * The icon is kept as a name string rather than a resource id, so the caller must resolve it
     * before use.
     */
    private String mDrawableRes;

    public CommandEntity(String entity, String displayName, boolean isChecked, String drawableRes) {
        this.mEntity = entity;
        this.mDisplayName = displayName;
        this.mIsChecked = isChecked;
        this.mDrawableRes = drawableRes;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public String getEntity() {
        return mEntity;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDrawableRes() {
        return mDrawableRes;
    }

    public void setIsChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }
}
