/*
 * Base for masks that check for duplicates while the user types. Each typed event for this
 * fragment that the subclass allows restarts a delay timer. When the timer fires, the subclass's
 * command is started as a command chain on the retained fragment.
 */
package de.velnerex.crm.module.masklogic.entity;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;

import java.util.TimerTask;

public abstract class DefaultDoubletMaskLogicController<C extends AbstractRestCommand> extends AbstractMaskLogicController
{
    /**
     * Holds the pending check timer; it is replaced on every allowed event.
     */
    private DelayTimer mDoubletCheckTimer;

    DefaultDoubletMaskLogicController(EntryActionDelegate actionDelegate)
    {
	super(actionDelegate);
    }

    @Override
    public void fieldValueTyped(final MaskEventLogicController.ValueTypedEvent valueTypedEvent)
    {
	if(!valueTypedEvent.mFragmentTag.equals(mDelegate.getDelegateContext().getTag()))
	    return;

	super.fieldValueTyped(valueTypedEvent);

	if(allowDoubletCheck(valueTypedEvent))
	{
	    // The previous timer is handed to stopDelayClickTimer before a new one replaces it, so
	    // each allowed event starts its own delay.
	    if(mDoubletCheckTimer != null)
		mDoubletCheckTimer.stopDelayClickTimer();
	    mDoubletCheckTimer = new DelayTimer(DelayTimer.DEFAULT_DELAY_MILLIS);
	    mDoubletCheckTimer.startDelayTimer("doubletCheckTimer", new TimerTask() {
		@Override
		public void run() {
		    // Null is tested when the timer fires, not when the event arrives, so a null value
		    // still starts and restarts the timer but sends no command.
		    if(valueTypedEvent.mCurrentValue == null)
			return;
		    CommandLogicController.getINSTANCE().createCommandChain(mDelegate.getDelegateContext().getRetainedVO().mRetainedFragment, resolveDoubletsCommand(valueTypedEvent));
		}
	    });
	}
    }

    protected abstract boolean allowDoubletCheck(MaskEventLogicController.ValueTypedEvent valueTypedEvent);

    protected abstract C resolveDoubletsCommand(MaskEventLogicController.ValueTypedEvent valueTypedEvent);
}
