package de.velnerex.crm.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handling inbound link activations.
 */
public class LinkHandler
{
    /**
     * Entity link: group 4 is the entity name, group 5 the primary key.
     */
    private static final String ENTITY_LINK_REGEX =
        "(\\w+-?\\w?)?:\\/\\/('?)(ENTITY\\/?\\?)?(\\w+)?&pk=([^\\'\\/]+)('?)(\\/?)";


    /**
     * Search link: SEARCH is matched case-insensitively, and group 5 holds the primary key.
     */
    private static final String SEARCH_LINK_REGEX =
        "(\\w+):\\/\\/('?)((?i)SEARCH)[&|?]([a-zA-Z0-9_]*)[&|?]pk=([^\\'\\/]+)('?)";

    private static final String WEB_ENTITY_LINK_REGEX =
        "(.*)\\/([a-zA-Z\\-\\_]+)\\/(link)\\/(\\w+)\\/([^\\'\\/]+)('?)(\\/?)";

    private static final String WEB_SEARCH_LINK_REGEX =
        "(.*)\\/([a-zA-Z\\-\\_]+)\\/(search)\\/(\\w+)\\/(.*)";

    /**
     * Handle an entity- or search-link and activate it.
     *
     * @param parentFragment the current attached fragment instance.
     * @param link           the provided link which is triggered to the mobile client from outside.
     */
    public static void openLink(final CursorMainFragment parentFragment, final String link)
    {
        if (link != null)
        {

            final ArrayList<String> params = toStringArray(link, parentFragment.getContext());
            final String lowerCaseLink = link.toLowerCase();
            // no link pattern matched
            if (params.size() == 0)
            {
                // infoboard and mobile client links are not reported as invalid
                if (!lowerCaseLink.contains("infoboard")
                    && !lowerCaseLink.contains("client=mobileclient"))
                {
                    Toast toast = Toast.makeText(parentFragment.getContext(),
                        parentFragment.getResources()
                            .getString(R.string.linkHandling_invalid_message), Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }
            try
            {
                // A matched search keyword always lands in the list as group 3, which routes the
                // link to the search path.
                if ("search".equalsIgnoreCase(params.get(3)))
                {
                    handleSearchLink(params, link, parentFragment);
                }
                else
                {
                    handleEntityLink(params, parentFragment);
                }
            }
            catch (UnsupportedEncodingException | IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handle an entity-link and simulate a detail action.
     *
     * @param params         the processed link parameters.
     * @param parentFragment the current attached fragment instance.
     * @throws UnsupportedEncodingException throws the UTF-8 encoding exception
     */
    private static void handleEntityLink(final ArrayList<String> params,
                                         final CursorMainFragment parentFragment)
        throws UnsupportedEncodingException
    {
        final RetainedFragment retainedFragment = (RetainedFragment) parentFragment
            .getActivity().getSupportFragmentManager()
            .findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        // The detail action fires only for entities known to the retained metadata. Unknown
        // entities are ignored silently.
        if (EntityMetaDataLogicController.isAvailable(params.get(4), retainedFragment))
        {
            // we can fire the detail action
            CommandItemParcelable commandItemParcelable = new CommandItemParcelable();
            commandItemParcelable.actionType = CommandSearchStrategy.CRM_BOOKMARK.name();
            commandItemParcelable.entity = params.get(4);
            // The primary key arrives URL-encoded and is decoded as UTF-8.
            commandItemParcelable.id = URLDecoder.decode(params.get(5), "UTF-8");
            final EntityMetaDataParcelable entityMetaDataParcelable = EntityMetaDataLogicController
                .resolveEntityMetaData(retainedFragment, commandItemParcelable.entity);
            commandItemParcelable.displayName = entityMetaDataParcelable.displayName;
            AbstractLevelFragment.RetainedVO vo = new AbstractLevelFragment.RetainedVO();
            vo.mCursorMainFragment = parentFragment;
            vo.mLevelContainerFragment = parentFragment.mLevelContainerPagerAdapter
                .getCurrentFragment();
            vo.mRetainedFragment = parentFragment.mRetainedFragment;
            new CommandSearchController(
                CommandSearchStrategy.valueOf(commandItemParcelable.actionType))
                .doAction(commandItemParcelable, vo);
        }
    }

    /**
     * Handle an search-link and simulate the corresponding search action.
     *
     * @param params         the processed link parameters.
     * @param parentFragment the current attached fragment instance.
     * @throws UnsupportedEncodingException throws the UTF-8 encoding exception
     */
    private static void handleSearchLink(final ArrayList<String> params, final String link,
                                         final CursorMainFragment parentFragment) throws
        UnsupportedEncodingException
    {
        boolean isWebUrl = isWebClientUrl(params.get(0), parentFragment.getContext());
        final CommandItemParcelable commandItemParcelable = new CommandItemParcelable();
        commandItemParcelable.actionType = CommandSearchStrategy.CRM_SEARCH.name();
        // Web links already carry the entity name; other links need it resolved to an entity id.
        commandItemParcelable.entity = isWebUrl
            ? params.get(4) : EntityMetaDataLogicController.resolveEntityId(params.get(4),
            parentFragment.mRetainedFragment);
        commandItemParcelable.metaInfo = new HashMap<>();
        commandItemParcelable.metaInfo.put("searchLink",
            URLDecoder.decode(link, "UTF-8"));
        EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(
            parentFragment.mRetainedFragment, commandItemParcelable.entity);
        commandItemParcelable.displayName =
            metaData != null ? metaData.displayName : null;

        AbstractLevelFragment.RetainedVO vo = new AbstractLevelFragment.RetainedVO();
        vo.mCursorMainFragment = parentFragment;
        vo.mLevelContainerFragment = parentFragment.mLevelContainerPagerAdapter
            .getCurrentFragment();
        vo.mRetainedFragment = parentFragment.mRetainedFragment;
        // fire search action
        new CommandSearchController(
            CommandSearchStrategy.valueOf(commandItemParcelable.actionType))
            .doAction(commandItemParcelable, vo);
    }

    /**
     * Returns the matched link attributes.
     *
     * @param link    the current requested link.
     * @param context the package context to allow access for all portal configuration resources.
     * @return the matched link instance signature and its attributes as array list
     */
    private static ArrayList<String> toStringArray(String link, final Context context)
    {
        Matcher matcher;
        // The regex depends on both the keyword and whether the link targets the configured
        // server.
        if (link.toLowerCase().contains("search"))
        {
            if (isWebClientUrl(link, context))
            {
                matcher = Pattern.compile(WEB_SEARCH_LINK_REGEX).matcher(link);
            }
            else
            {
                matcher = Pattern.compile(SEARCH_LINK_REGEX).matcher(link);
            }
        }
        else
        {
            if (isWebClientUrl(link, context))
            {
                matcher = Pattern.compile(WEB_ENTITY_LINK_REGEX).matcher(link);
            }
            else
            {
                matcher = Pattern.compile(ENTITY_LINK_REGEX).matcher(link);
            }
        }
        // No match leaves the list empty, which openLink reports as an invalid link.
        final ArrayList<String> strings = new ArrayList<>(matcher.groupCount());
        if (matcher.find())
        {
            // Entry 0 is the whole match and entry i is group i, so the indices used by the
            // handlers equal group numbers. The loop stops before the last group.
            for (int i = 0; i < matcher.groupCount(); i++)
            {
                strings.add(matcher.group(i));
            }
        }
        return strings;
    }

    /**
     * Checks if provided link belongs to a crm system
     *
     * @param link the current requested link.
     * @return true if provided link belongs to a crm system otherwise false.
     */
    public static boolean isCrmLink(@NonNull final String link, final Context context)
    {
        String lowerCaseLink = link.toLowerCase();
        // Known URL schemes, compared case-insensitively, or a link to the configured server.
        return lowerCaseLink.startsWith("evijet")
            || lowerCaseLink.startsWith("carmen")
            || lowerCaseLink.startsWith("helvis")
            || lowerCaseLink.startsWith("inhouse")
            || lowerCaseLink.startsWith("cursor-crm")
            || isWebClientUrl(lowerCaseLink, context);
    }

    private static boolean isWebClientUrl(final String link, final Context context)
    {
        String lowerCaseLink = link.toLowerCase();
        String httpsUrl = ConnectionSettings.getServerUrl(context).toLowerCase();
        // Also accepts the plain-http form of the configured server URL.
        String httpUrl = httpsUrl.replace("https", "http");
        return lowerCaseLink.startsWith(httpsUrl) || lowerCaseLink.startsWith(httpUrl);
    }
}
