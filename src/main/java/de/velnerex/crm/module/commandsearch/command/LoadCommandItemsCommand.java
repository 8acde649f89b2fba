/*
 * Requests command items with a GET to command/v1/items, sending the query and entity list as
 * query parameters, and hands the parsed CommandResultParcelable to
 * DefaultObservable.handleCommandResult.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;

import java.util.ArrayList;

public class LoadCommandItemsCommand extends AbstractRestCommand<CommandResultParcelable, String>{

    public LoadCommandItemsCommand(String p_query, ArrayList<String> p_entities){
        super("command/v1/items", RestHttpRequestMethod.GET, CommandResultParcelable.class, "");
        mQueryParams.put("query",p_query);
        // The whole entity list goes in under the single luceneEntity key; the base class decides
        // how it is encoded in the request.
        mQueryParams.put("luceneEntity",p_entities);
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleCommandResult(this.mResultParcelable);
        return super.handleResultInUI();
    }
}
