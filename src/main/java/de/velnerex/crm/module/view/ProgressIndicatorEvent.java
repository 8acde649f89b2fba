/*
 * Holds, without setters, whether a progress indicator should show and the tag of the fragment it
 * concerns, as sent by ProgressIndicatorObserver.
 */
package de.velnerex.crm.module.view;

public class ProgressIndicatorEvent {
    private boolean mShowProgress;
    private String mFragmentTag;

    public ProgressIndicatorEvent(boolean showProgress, String fragmentTag) {
        this.mShowProgress = showProgress;
        this.mFragmentTag = fragmentTag;
    }

    public boolean isShowProgress() {
        return mShowProgress;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }
}
