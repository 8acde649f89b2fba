/*
 * Lists the kinds of command-search result, each overriding what happens when it is chosen and
 * which icons it shows. The shared methods give the defaults: the main icon from the entity name,
 * no action, and no source or overlay icon. Actions build commands and hand them to the retained
 * fragment's command logic controller. Bookmark and Lucene entries open a workspace list for given
 * primary keys, CRM and quick searches open a list from a search link, and Lucene search records
 * history and then loads items. Constant names must match actionType strings, since the adapter
 * looks them up with valueOf.
 */
package de.velnerex.crm.module.commandsearch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.commandsearch.command.CreateSearchHistoryCommand;
import de.velnerex.crm.module.commandsearch.command.LoadSearchItemsCommand;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.resolver.SearchLinkWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public enum CommandSearchStrategy {
    /**
     * Opens the bookmarked record or records as a workspace list.
     */
    CRM_BOOKMARK {
        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            SingleEntryWorkSpaceResolverParcelable mSingleEntryWorkSpaceResolverParcelable = new SingleEntryWorkSpaceResolverParcelable();

            mSingleEntryWorkSpaceResolverParcelable.mEntity = pCommandItemParcelable.entity;
            // The id may join several primary keys with the literal separator "$!!$" (the regex
            // escapes each $); for example "12$!!$34" gives ["12", "34"]. The ArrayList wrapper
            // turns the fixed-size Arrays.asList view into a resizable list.
            mSingleEntryWorkSpaceResolverParcelable.mPks = new ArrayList<>(Arrays.asList(pCommandItemParcelable.id.split("\\$!!\\$")));

            // Opens the list with the single-entry resolver and true as the boolean argument,
            // where handleSearch passes false.
            pRetainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(pRetainedVO.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(pCommandItemParcelable.entity, pCommandItemParcelable.displayName, 0, true, mSingleEntryWorkSpaceResolverParcelable, null, pRetainedVO.mCursorMainFragment));

        }

        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            // Icons are looked up by name with the "ic_" prefix; the overlay comes from mipmaps
            // rather than drawables.
            return DrawableResolverHelper.resolveDrawable(pContext, "bookmark", "ic_", "");
        }

        @Override
        public Drawable getOverlayDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveMipmap(pContext, "mycrm", "ic_", "");
        }
    },

    /**
     * Has the same action as CRM_BOOKMARK and differs only in icons: the search source icon with
     * the "_12_4" suffix and no overlay.
     */
    LUCENE_ENTRY {
        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            SingleEntryWorkSpaceResolverParcelable mSingleEntryWorkSpaceResolverParcelable = new SingleEntryWorkSpaceResolverParcelable();

            mSingleEntryWorkSpaceResolverParcelable.mEntity = pCommandItemParcelable.entity;
            mSingleEntryWorkSpaceResolverParcelable.mPks = new ArrayList<>(Arrays.asList(pCommandItemParcelable.id.split("\\$!!\\$")));

            pRetainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(pRetainedVO.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(pCommandItemParcelable.entity, pCommandItemParcelable.displayName, 0, true, mSingleEntryWorkSpaceResolverParcelable, null, pRetainedVO.mCursorMainFragment));
        }

        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "search", "ic_", "_12_4");
        }
    },

    /**
     * doAction is empty, so choosing a mask result does nothing; only its source icon differs from
     * the defaults.
     */
    CRM_MASK {
        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "bookmark", "ic_", "");
        }

        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {


        }
    },

    /**
     * Shares handleSearch with QUICK_SEARCH; the two differ only in icons.
     */
    CRM_SEARCH {
        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            handleSearch(pCommandItemParcelable, pRetainedVO);
        }

        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "bookmark", "ic_", "");
        }

        @Override
        public Drawable getOverlayDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveMipmap(pContext, "mycrmsearch", "ic_", "");
        }
    },

    QUICK_SEARCH {
        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            handleSearch(pCommandItemParcelable, pRetainedVO);
        }

        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "binoculars", "ic_", "");
        }
    },

    LUCENE_SEARCH {
        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            LuceneQueryParcelable luceneQueryParcelable = new LuceneQueryParcelable();
            // metaInfo must hold a String under "query" and a list under "entityNames"; other
            // types make these casts throw ClassCastException.
            luceneQueryParcelable.query = (String) pCommandItemParcelable.metaInfo.get("query");
            luceneQueryParcelable.selectedEntities = (ArrayList) pCommandItemParcelable.metaInfo.get("entityNames");

            // The history command is placed ahead of the load command in the chain list, and both
            // get the same query object.
            ArrayList commandList = new ArrayList<>();

            //write Search History
            commandList.add(new CreateSearchHistoryCommand(new SearchHistoryParcelable(CommandSearchStrategy.LUCENE_SEARCH.name(), CommandSearchStrategy.LUCENE_SEARCH.name(), luceneQueryParcelable, true)));

            commandList.add(new LoadSearchItemsCommand(luceneQueryParcelable));
            pRetainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(pRetainedVO.mRetainedFragment, commandList);
        }

        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "binoculars", "ic_", "");
        }
    },

    /**
     * Opens the entity through the DefaultObservable singleton instead of a command chain.
     */
    ENTITY {
        @Override
        public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
            return DrawableResolverHelper.resolveDrawable(pContext, "entity", "ic_", "");
        }

        @Override
        public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
            DefaultObservable.getInstance().handleOpenEntityLevelContainer(pCommandItemParcelable);
        }
    };

    /**
     * Builds a search-link resolver from the item's entity, displayName and metaInfo "searchLink".
     * The fragment tag is taken from the current level container, or is null when there is none.
     */
    private static void handleSearch(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
        SearchLinkWorkSpaceResolverParcelable mSearchLinkParcelable = new SearchLinkWorkSpaceResolverParcelable();
        mSearchLinkParcelable.mEntityName = pCommandItemParcelable.entity;
        mSearchLinkParcelable.mDisplayName = pCommandItemParcelable.displayName;
        mSearchLinkParcelable.mLink = (String) pCommandItemParcelable.metaInfo.get("searchLink");
        mSearchLinkParcelable.mFragmentTag = pRetainedVO.mLevelContainerFragment != null ? pRetainedVO.mLevelContainerFragment.getTag() : null;

        pRetainedVO.mRetainedFragment.getCommandLogicController().createCommandChain(pRetainedVO.mRetainedFragment, new OpenWorkSpaceListLevelContainerCommand(pCommandItemParcelable.entity, pCommandItemParcelable.displayName, 0, false, mSearchLinkParcelable, null, pRetainedVO.mCursorMainFragment));
    }


    /**
     * No constant overrides this, so the main icon always comes from the entity name; an item with
     * a null entity gets no icon.
     */
    public Drawable getDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return pCommandItemParcelable.entity != null ? Utilities.resolveDrawable(pContext, pCommandItemParcelable.entity) : null;
    }

    /**
     * Default action does nothing; each constant except LUCENE_ENTRY's twin logic and the empty
     * CRM_MASK supplies its own.
     */
    public void doAction(CommandItemParcelable pCommandItemParcelable, AbstractLevelFragment.RetainedVO pRetainedVO) {
    }

    /**
     * Default: no source icon for constants that do not override it.
     */
    public Drawable getSourceDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return null;
    }

    /**
     * Default: no overlay icon for constants that do not override it.
     */
    public Drawable getOverlayDrawable(Context pContext, CommandItemParcelable pCommandItemParcelable) {
        return null;
    }
}
