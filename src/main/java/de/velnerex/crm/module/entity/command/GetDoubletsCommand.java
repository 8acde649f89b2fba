/*
 * Requests, with a POST, the existing entries that duplicate a given entry, using a result
 * configuration that limits display names to list fields.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

/**
 * Gets the doublets of the given entry.
 * <p/>
 */
public class GetDoubletsCommand extends AbstractWorkSpaceCommand {

    public GetDoubletsCommand(
            final WorkSpaceWriteParameterParcelable aPayload, final String aFragmentTag) {

        super("entity/v1/doublets", RestHttpRequestMethod.POST, WorkSpaceParcelable.class,
              aFragmentTag, false, "");

        final ResultConfigParcelable config = new ResultConfigParcelable();
        config.displayNameType = ResultConfigParcelable.FieldConfigType.LIST_FIELDS;

        // A new payload is built around the caller's metadata and entry, so the caller's own
        // config is left untouched.
        mPayload = new WorkSpaceWriteParameterParcelable(config, aPayload.metaData, aPayload.entry);
    }
}
