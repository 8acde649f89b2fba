package de.velnerex.crm.module.lookup.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;

/**
 * Command to trigger the handling of a lookup selection - resumed on the UI thread.
 */
public class HandleLookupSelectionCommand extends AbstractCommand {

	/**
	 * Lookup event carrying the selection result
	 */
	private LookupEvent mLookupEvent;

	/**
	 * Constructor
	 *
	 * @param lookupEvent The lookup event
	 */
	public HandleLookupSelectionCommand(LookupEvent lookupEvent) {
		mLookupEvent = lookupEvent;
	}

	/**
	 * Hands the stored event to the shared observable before the base handling runs; the command
	 * carries no result of its own.
	 */
	@Override protected boolean handleResultInUI() {
		DefaultObservable.getInstance().handleLookup(mLookupEvent);
		return super.handleResultInUI();
	}
}
