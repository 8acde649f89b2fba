package de.velnerex.crm.module.view.command;

import de.velnerex.crm.core.command.AbstractPopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * Shows the confirm dialog described by the given configuration and suspends its chain until the
 * dialog's listener resumes the chain (positive answer) or disposes it.
 */
public class HandlePopupCommand extends AbstractPopupCommand {

    public HandlePopupCommand(DialogConfigurationVO dialogConfigVO) {
        mDialogConfigVO = dialogConfigVO;
    }
}
