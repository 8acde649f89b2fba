/*
 * Forwards each event, with the main fragment, to the strategy given at construction, so handling
 * changes by swapping strategies.
 */
package de.velnerex.crm.core.level;

public class CursorMainFragmentEventLogicController {

	private CursorMainFragmentEventStrategy mEventStrategy;
	public CursorMainFragmentEventLogicController(CursorMainFragmentEventStrategy mEventStrategy) {
		this.mEventStrategy = mEventStrategy;
	}

	public void handleEvent(CursorMainFragment cursorMainFragment,
			Object eventObject) {
		mEventStrategy.handleEvent(cursorMainFragment, eventObject);
	}
}
