/*
 * Looks up a document's metadata, then decides how to get the document: open a cached copy, report
 * that it is unavailable offline, or chain a download, optionally preceded by a size confirmation
 * popup. Online, the metadata comes from a GET request. Offline, executeOfflineRequest builds it
 * from a file in local storage, with size 0 when no file is found. handleResultInUI then builds
 * the command chain and passes the popup decision on to DocumentDownloadCommand, which also reuses
 * these size constants.
 */
package de.velnerex.crm.module.entity.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Command calls data Api to get meta data for specified file (document).
 * <p/>
 */
public class DocumentMetaDataCommand
        extends  AbstractRestCommand<FileMetaDataParcelable, String> {

    /**
     * ONE_MB is 1024 × 1024 = 1048576 bytes, so the 20 MB and 100 MB limits are 20971520 and
     * 104857600 bytes.
     */
    public static int ONE_KB = 1 * 1024;
    public static int ONE_MB = ONE_KB * ONE_KB;
    private static long DOC_SIZE_20_MB = ONE_MB * 20;
    private static long DOC_SIZE_100_MB = ONE_MB * 100;

    private String mDocumentPk;
    /**
     * Its value is the document's file name, which is used to find a local copy offline.
     */
    private AttributeValueStringParcelable mDocNameValue;

    /**
     * Constructor for the specific URL.
     *
     * @param aUrl       document pk
     * @param aDocNameValue document name value
     * @param aFragmentTag dialogFragment tag
     */
    public DocumentMetaDataCommand(final String aUrl, final AttributeValueStringParcelable aDocNameValue,
                                   final String aFragmentTag) {
        super("document/v1/documents/" + aUrl + "/metaData",
              RestHttpRequestMethod.GET, FileMetaDataParcelable.class, aFragmentTag);
        mDocumentPk = aUrl;
        mDocNameValue = aDocNameValue;
    }

    /**
     * Handles load from local cache if local cache exists.
     *
     * @return true if call was successful (Unfortunately always)
     */
    @Override
    public boolean executeOfflineRequest() {

        // Size 0 marks metadata built offline with no local file; handleResultInUI relies on it to
        // show the not-available message.
        final FileMetaDataParcelable fileMetaDataParcelable = new FileMetaDataParcelable();
        fileMetaDataParcelable.size = 0;
        fileMetaDataParcelable.name = mDocNameValue.value;

        // The offline lookup searches the "documents" folder; a matching file supplies the date,
        // the size and the actual file name.
        final File baseFolder = new File(mContext.getFilesDir(), "documents");
        if(baseFolder.exists()) {
            final File document = new File(baseFolder, mDocNameValue.value);
            if(document.exists()) {
                fileMetaDataParcelable.updateDate = new Timestamp(document.lastModified());

                fileMetaDataParcelable.size = document.length();
                fileMetaDataParcelable.name = document.getName();
            }
        }

        mResultParcelable = fileMetaDataParcelable;

        return super.executeOfflineRequest();
    }

    /**
     * Handles result execution on the UI thread.
     *
     * @return true if call was successful
     */
    @Override
    protected boolean handleResultInUI() {

        // The base result is kept and returned at the end, except when a cached copy is opened or
        // the not-available message is shown; those cases return true.
        final boolean resultFlag = super.handleResultInUI();
        // Downloads are saved under "crmDocs", so a file found there is opened directly and no
        // request or popup follows.
        final File localDocRoot = new File(mContext.getFilesDir(), "crmDocs");
        if(localDocRoot.exists()) {
            final File offlineDocument = new File(localDocRoot, mResultParcelable.name);
            if(offlineDocument.exists()) {
                DocumentCacheController.openDocument(offlineDocument,
                                                     mRetainedFragment.getTargetFragment().getActivity(),
                                                     mFragmentTag);
                offlineDocument.setLastModified(Utilities.getCurrentTime());
                return true;
            } else {
                // document.getSize == 0 is only for offline recognized
                if(mResultParcelable.size == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.documentDownloadView_notAvailable), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }

        final boolean isOnline;
        // Reachability is only checked when the context is the main activity; any other context is
        // treated as online.
        if(mContext instanceof CursorMainActivity) {
            isOnline = mReachable;
        } else {
            isOnline = true;
        }

        final ArrayList<AbstractCommand> commandChain = new ArrayList<>();

        boolean isPopupConfirmed = false;
        // create commandChain
        if(isOnline) {
            // The limit is 100 MB on Wi-Fi and 20 MB otherwise. A 30 MB file (31457280 bytes) on
            // mobile data exceeds 20971520 and gets the popup, while on Wi-Fi it downloads without
            // asking.
            if(mResultParcelable.size >= (isWiFi() ? DOC_SIZE_100_MB : DOC_SIZE_20_MB)) {
                isPopupConfirmed = true;
                final DialogConfigurationVO dialogConfig = new DialogConfigurationVO();

                dialogConfig.mTitle =
                        mContext.getString(R.string.documentDownloadView_hugeFileSize_title);

                // The size is shown in whole megabytes by integer division, so 31457280 bytes
                // reads as 30 MB.
                final String simpleMsg = mContext.getString(R.string.documentDownloadView_hugeFileSize_message, mResultParcelable.name, mResultParcelable.size/DocumentMetaDataCommand.ONE_MB+" MB");
                String finalMessage = simpleMsg;
                // Off Wi-Fi, an extra warning is placed in front of the message, separated by a
                // blank line.
                if(!isWiFi()){
                    finalMessage = mContext.getString(R.string.documentDownloadView_hugeFileSize_addition)+"\n\n"+simpleMsg;
                }
                dialogConfig.mMessage = finalMessage;

                dialogConfig.mPositiveButtonText = mContext.getString(R.string.yes);
                dialogConfig.mNegativeButtonText = mContext.getString(R.string.no);
                dialogConfig.mDialogTagForListener = CursorMainFragment.class.getName();
                dialogConfig.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

                // The popup command is queued ahead of the download command.
                commandChain.add(new HandlePopupCommand(dialogConfig));
            }
        }
        // The download is queued in every case that reaches this point, offline included; the flag
        // tells it where to show its progress dialog.
        commandChain.add(new DocumentDownloadCommand(mDocumentPk, mResultParcelable, mFragmentTag, isPopupConfirmed));
        mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, commandChain);

        return resultFlag;
    }

    /**
     * Checks if the app is connected to wifi.
     * @return isWifi
     */
    private boolean isWiFi() {
        // The main activity supplies its own network info, while other contexts ask the system
        // ConnectivityManager. Having no active network counts as not Wi-Fi.
        final NetworkInfo activeNetwork = mContext instanceof CursorMainActivity
                ? ((CursorMainActivity) mContext).getNetworkInfo()
                : ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
