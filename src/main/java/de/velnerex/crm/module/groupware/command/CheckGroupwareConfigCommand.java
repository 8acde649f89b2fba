/*
 * Asks the server whether a groupware configuration exists and stores the answer in persistence as
 * a boolean.
 */
package de.velnerex.crm.module.groupware.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.ModuleParcelable;

public class CheckGroupwareConfigCommand extends AbstractRestCommand<ModuleParcelable, String> {

    public CheckGroupwareConfigCommand() {

        super("groupware/v1/check/config", RestHttpRequestMethod.GET, ModuleParcelable.class, "");
    }

    @Override
    protected void resolveParcelable(String parcelable) {

        // Boolean.valueOf yields true only for "true" in any letter case, so any other reply, or
        // null, is stored as false under "groupwareConfigExists".
        PersistenceLogicController.persistBoolean(mContext, "groupwareConfigExists", Boolean.valueOf(parcelable));
    }
}
