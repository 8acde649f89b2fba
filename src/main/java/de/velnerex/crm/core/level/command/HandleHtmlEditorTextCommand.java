/*
 * Prepends new HTML text to a document stored in a local file and reports the file's URI as a
 * changed attribute value. The file is read as UTF-8 and wrapped into an html/body structure if
 * needed. The new text is inserted right after the opening body tag, with an author-and-time
 * header when older content exists. The result is written through the document cache before the
 * change event is fired.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.UserInfoParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hier wird der (noch nicht validierte) Text aus dem HtmlEditor um den Kommentar-Kopf ergänzt und als
 * Wertänderung an die entsprechende Validator-Logik geschickt.
 */
public class HandleHtmlEditorTextCommand extends AbstractCommand {
    /**
     * Holds a file URI string. It is both the location read and rewritten here and the value sent
     * in the change event.
     */
    private String mWebViewValue;
    private final String mSourceTag;
    private AttributeMetaDataParcelable mAmd;
    /**
     * HTML placed at the top of the document, ahead of any earlier content.
     */
    private String mAppendedHtmlText;

    /**
     * Creates a new instance of HandleHtmlEditorTextCommand
     *
     * @param webViewValue the data that should be directed to the validator logics
     */
    public HandleHtmlEditorTextCommand(String webViewValue,
                                       String sourceTag,
                                       AttributeMetaDataParcelable amd,
                                       String appendedHtmlText) {
        mWebViewValue = webViewValue;
        mSourceTag = sourceTag;
        mAmd = amd;
        mAppendedHtmlText = appendedHtmlText;
    }

    @Override
    protected boolean handleResultInUI() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getString(R.string.dateTimeFormat), Locale.getDefault());
        File existingContentFile = new File(URI.create(mWebViewValue));
        String existingHtmlContent = null;
        try {
            // If reading fails, the stack trace is printed and the content stays null, which the
            // wrapping step below turns into an empty paragraph.
            existingHtmlContent = Utilities.readFile(existingContentFile, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The author-and-time header is only added when earlier non-empty content exists, so a
        // first entry consists of the appended text alone.
        String commentMarkup = mAppendedHtmlText + (!Utilities.isEmptyHtml(existingHtmlContent) ? (
                "<br>" + String.format(mContext.getString(R.string.memoView_commentHeader),
                        ObjectMapperHelper.INSTANCE.getMappedParcelable(
                                PersistenceLogicController.getString(mContext, "UserInformation", ""), UserInfoParcelable.class).fullUserName,
                        dateFormat.format(new Timestamp(System.currentTimeMillis())))
                        + "<br><br>")
                : "");

        // Es wird sichergestellt, dass die HTML-Dokumentenstruktur vollständig ist
        if (existingHtmlContent == null || !existingHtmlContent.contains("<html>")) {
            // Example: plain text "Hi" becomes "<html><body><p>Hi</p></body></html>".
            existingHtmlContent = "<html><body><p>" + (existingHtmlContent != null
                    ? existingHtmlContent
                    : "") + "</p></body></html>";
        }

        int bodyIdx = existingHtmlContent.indexOf("<body");
        if (bodyIdx != -1) {
            // Searching for "<body" and then the next ">" also handles a body tag with attributes.
            // For "<html><body><p>x" the index is 12, so the new markup lands before "<p>".
            // Without a body tag nothing is inserted.
            int contentStartIdx = existingHtmlContent.indexOf(">", bodyIdx) + 1;
            existingHtmlContent = existingHtmlContent.substring(0, contentStartIdx) + commentMarkup
                    + existingHtmlContent.substring(contentStartIdx);
        }

        DocumentCacheController.getInstance().storeFileContent(existingContentFile,
                existingContentFile.getName(), existingHtmlContent.getBytes());

        AttributeValueStringParcelable attributeContainerStringVO = new AttributeValueStringParcelable();
        attributeContainerStringVO.value = mWebViewValue;
        ValueChangeEvent valueChangeEvent = new ValueChangeEvent(mSourceTag, mAmd,
                attributeContainerStringVO);
        DefaultObservable.getInstance().handleValueChange(valueChangeEvent);

        return super.handleResultInUI();
    }
}
