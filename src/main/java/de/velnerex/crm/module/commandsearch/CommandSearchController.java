/*
 * Binds one CommandSearchStrategy at construction and forwards the action call and all three icon
 * requests to it unchanged. Callers therefore choose behavior by constant. The result adapter
 * builds one controller per bound row from the item's actionType.
 */
package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

public class CommandSearchController {

    private CommandSearchStrategy commandStrategy;

    public CommandSearchController(CommandSearchStrategy pCommandStrategy) {
        commandStrategy = pCommandStrategy;
    }

    /**
     * Runs the chosen result's action. For strategies that do not override doAction this does
     * nothing.
     */
    public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
        commandStrategy.doAction(pCommandItemParcelable, pRetainedVO);
    }

    public Drawable getDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return commandStrategy.getDrawable(pContext, pCommandItemParcelable);
    }

    public Drawable getOverlayDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return commandStrategy.getOverlayDrawable(pContext, pCommandItemParcelable);
    }

    public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return commandStrategy.getSourceDrawable(pContext, pCommandItemParcelable);
    }
}
