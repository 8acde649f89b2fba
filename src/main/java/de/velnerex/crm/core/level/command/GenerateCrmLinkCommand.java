/*
 * Requests web and desktop links for one entity entry with a REST GET and hands them to a mail
 * intent. The constructor fills the path with entity and id. After the response, handleResultInUI
 * builds two bodies: an HTML one labelled with the display name, and a plain-text one showing the
 * raw URLs.
 */
package de.velnerex.crm.core.level.command;

import android.content.Intent;
import android.text.Html;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.parcelable.LinkParcelable;
import de.velnerex.crm.util.Utilities;

public class GenerateCrmLinkCommand extends AbstractRestCommand<LinkParcelable, String>{

    String mDisplayName;
    public GenerateCrmLinkCommand(String entity, String id, String displayName) {
        super("link/v1/links/entity", RestHttpRequestMethod.GET,
                LinkParcelable.class, "");
        // Path parameters are appended to the base path in order: entity first, then id.
        mPathParams.add(entity);
        mPathParams.add(id);
        mDisplayName = displayName;
    }

    @Override
    protected boolean handleResultInUI() {
        String webLink = mContext.getResources().getString(R.string.webLink) + ": ";
        String desktopLink = mContext.getResources().getString(R.string.desktopLink) + ": ";
        String htmlTextWebLink = webLink + "<a href=\"" + mResultParcelable
                .webLink + "\">" +mDisplayName + "</a> <br>";
        String htmlTextDesktopLink = desktopLink + "<a href=\"" + mResultParcelable
                .desktopLink + "\">" +mDisplayName + "</a> <br>";
        String htmlText = htmlTextWebLink + htmlTextDesktopLink;
        // Unlike the HTML body, this variant uses each URL itself as the link text. It is passed
        // through Html.fromHtml, so EXTRA_TEXT receives styled text while EXTRA_HTML_TEXT keeps
        // the raw markup.
        String plainText = webLink + "<a href=\"" + mResultParcelable.webLink + "\">"
                + mResultParcelable.webLink + "</a> <br>" +
                desktopLink + "<a href=\"" + mResultParcelable.desktopLink + "\">"
                + mResultParcelable.desktopLink + "</a> <br>";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(plainText));

        Utilities.startMailIntent(mContext, intent);
        return super.handleResultInUI();
    }
}
