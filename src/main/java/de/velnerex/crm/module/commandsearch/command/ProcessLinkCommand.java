/*
 * Opens the given URL through LinkHandler in the command's UI step, with the stored fragment
 * passed along as the caller.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.util.LinkHandler;

public class ProcessLinkCommand extends AbstractCommand{

    private CursorMainFragment mCursorMainFragment;
    /**
     * Passed unchanged to LinkHandler.openLink.
     */
    private String mLinkUrl;

    public ProcessLinkCommand(CursorMainFragment p_cursorMainFragment, String p_linkUrl) {
        mCursorMainFragment = p_cursorMainFragment;
        this.mLinkUrl = p_linkUrl;
    }

    @Override
    protected boolean handleResultInUI() {
        LinkHandler.openLink(mCursorMainFragment, mLinkUrl);
        return super.handleResultInUI();
    }

}
