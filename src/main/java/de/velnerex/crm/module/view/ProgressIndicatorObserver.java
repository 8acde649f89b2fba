/*
 * Broadcasts progress-indicator requests: showProgressIndicator wraps its arguments in a
 * ProgressIndicatorEvent and passes it to every registered Observer.
 */
package de.velnerex.crm.module.view;

import java.util.Observable;

public class ProgressIndicatorObserver extends Observable {

    private static ProgressIndicatorObserver INSTANCE;

    private ProgressIndicatorObserver() {
        // private constructor for singleton pattern
    }

    /**
     * Created on the first call and reused afterwards; creation is not synchronized.
     */
    public static ProgressIndicatorObserver getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProgressIndicatorObserver();
        }
        return INSTANCE;
    }

    public void showProgressIndicator(boolean showProgress, String fragmentTag) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // after notifying.
        this.setChanged();
        this.notifyObservers(new ProgressIndicatorEvent(showProgress, fragmentTag));
    }
}
