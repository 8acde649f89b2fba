/*
 * Passes each detail view event to the strategy given at construction, so the handling can be
 * swapped without changing callers.
 */
package de.velnerex.crm.module.entity;

public class DetailViewEventLogicController {
    private DetailViewEventStrategy mEventStrategy;

    public DetailViewEventLogicController(DetailViewEventStrategy eventStrategy) {
        mEventStrategy = eventStrategy;
    }

    public void handleEvent(DetailViewLevelFragment detailView, Object event) {
        mEventStrategy.handleEvent(detailView, event);
    }
}
