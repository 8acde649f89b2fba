/*
 * Posts a text-search query to search/v1/text-search and reshapes the response into command items.
 * This lets the DefaultObservable.handleCommandResult path used for command results also receive
 * search hits. Each hit keeps its response order.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.CommandResultParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneResultEntryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneResultParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;

import java.util.ArrayList;

public class LoadSearchItemsCommand extends AbstractRestCommand<LuceneResultParcelable, String>{

    public LoadSearchItemsCommand(LuceneQueryParcelable p_payload){
        super("search/v1/text-search", RestHttpRequestMethod.POST, LuceneResultParcelable.class, "");
        mPayload = p_payload;
    }

    @Override
    protected boolean handleResultInUI() {
        // Only commandItems is filled; nothing else from the search response, such as timing or
        // per-entity counts, is carried in the wrapper.
        CommandResultParcelable tmpResultParcelable = new CommandResultParcelable();
        tmpResultParcelable.commandItems = convertLuceneResultIntoCommandItems(mResultParcelable);
        DefaultObservable.getInstance().handleCommandResult(tmpResultParcelable);
        return super.handleResultInUI();
    }

    /**
     * Maps pk to id, header to displayName and entity to entity, and tags each item with the
     * LUCENE_ENTRY strategy name; the four-argument constructor also marks each item selectable.
     * An empty resultEntries list yields an empty list; resultEntries must not be null.
     */
    private ArrayList<CommandItemParcelable> convertLuceneResultIntoCommandItems(LuceneResultParcelable p_luceneResult) {
        ArrayList<CommandItemParcelable> tmpResponse = new ArrayList<>();
        // --------------------------------------------------------------------------
        // for the result list of the lucene we need to convert them into the
        // CommandItemParcelable objects
        //
        for(LuceneResultEntryParcelable tmpEntry : p_luceneResult.resultEntries){
           tmpResponse.add(new CommandItemParcelable(tmpEntry.pk, tmpEntry.header, tmpEntry.entity, CommandSearchStrategy.LUCENE_ENTRY.name()));
        }

        return tmpResponse;
    }

}
