/*
 * Downloads a document's bytes with a GET request, shows a progress dialog for files over 100 KB,
 * saves the bytes to the local document cache and opens them. The raw stream is copied into memory
 * in reads of up to 1 KB, and a progress event is sent after each block of reads that makes up
 * about one percent of the expected size. The showSizePopup flag decides whether the progress
 * dialog opens before the request or once the stream arrives. DocumentMetaDataCommand sets this
 * flag when a size confirmation popup comes before this command.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.view.dialog.ProgressDialogFragment;
import de.velnerex.crm.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Command calls external data Api to download specified file (document).
 * <p/>
 */
public class DocumentDownloadCommand
        extends AbstractRestCommand<FileMetaDataParcelable, byte[]> {

    private final String mFileName;
    /**
     * Expected size in bytes, taken from the metadata. It drives the 100 KB dialog threshold and
     * the progress interval, not the number of bytes actually read.
     */
    private final long mExpectedFileSize;
    /**
     * True when a size confirmation popup runs earlier in the chain; the dialog is then shown from
     * convertStreamToString instead of beforeCommandCall.
     */
    private final boolean mShowSizePopup;
    private ProgressDialogFragment mBarProgressDialog;

    /**
     * Constructor for the specific URL.
     *
     * @param aUrl               document path parameter
     * @param aMetaDataParcelable file meta data parcelable
     * @param aFragmentTag       dialogFragment tag
     * @param showSizePopup      indicates if the download warning popup appears
     */
    public DocumentDownloadCommand(final String aUrl, final FileMetaDataParcelable aMetaDataParcelable,
                                   final String aFragmentTag, final boolean showSizePopup) {
        super("document/v1/documents", RestHttpRequestMethod.GET, FileMetaDataParcelable.class,
              aFragmentTag);
        // The document path from the caller is added as a path parameter to the base URL.
        mPathParams.add(aUrl);
        mFileName = aMetaDataParcelable.name;
        mExpectedFileSize = aMetaDataParcelable.size;
        mShowSizePopup = showSizePopup;
    }

    @Override
    protected void writeToOfflineStorage(final byte[] aResult) {
        // A null result comes from a failed stream read, so nothing is saved or opened.
        if(aResult == null) {
            return;
        }
        final File docFile = DocumentCacheController.getInstance().saveFile(mContext, "crmDocs", mFileName, aResult);
        if(docFile != null) {
            DocumentCacheController.openDocument(docFile,
                                                 mRetainedFragment.getTargetFragment().getActivity(),
                                                 mFragmentTag);
            // Both this command and DocumentMetaDataCommand reset a cached file's modification
            // time to now whenever they open it.
            docFile.setLastModified(Utilities.getCurrentTime());
        }

    }

    /**
     * Extends superMethod with additional settings.
     *
     * @param aHttpUrlConnection {@link HttpURLConnection}
     */
    @Override
    protected void setRestRequestHeaderFields(final HttpURLConnection aHttpUrlConnection) {
        super.setRestRequestHeaderFields(aHttpUrlConnection);
        // The server is asked for raw bytes; a chunk length of 0 selects HttpURLConnection's
        // default chunk size.
        aHttpUrlConnection.setRequestProperty("Accept", "application/octet-stream");
        aHttpUrlConnection.setChunkedStreamingMode(0);
    }

    /**
     * Since this is not a string nor a JSON parcelable, bot must be inheritor defined.
     *
     * @param aHttpUrlConnection http connection
     * @param aInStream          given inputStream
     *
     * @return downloaded bytes
     */
    @Override
    protected byte[] convertStreamToString(final HttpURLConnection aHttpUrlConnection,
                                           final InputStream aInStream) {
        // Dialog work goes through runOnUiThread because Android views and fragments must be
        // handled on the UI thread; progress events below are posted the same way.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mShowSizePopup) {
                    // The division is integral before ceil is applied: 250000 bytes gives 244 KB,
                    // which is above 100, so the dialog is shown; 100000 bytes gives 97 and no
                    // dialog is shown.
                    final long fileSizeInKB = (long) Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB);
                    // show only for files larger than 100 KB
                    if(fileSizeInKB > 100L) {
                        mBarProgressDialog = ProgressDialogFragment.newInstance(
                                mContext.getString(R.string.documentDownloadView_progressTitle, mFileName),
                                mContext.getString(R.string.documentDownloadView_progressTitle, mFileName)
                        );
                        mBarProgressDialog.show(
                                mRetainedFragment.getTargetFragment().getActivity()
                                        .getSupportFragmentManager(), "DOWNLOAD_DOC_PROGRESS_TAG");
                    }
                }
            } // end run
        });

        // the buffer must hold at least one chunk read below
        final byte[] buffer = new byte[DocumentMetaDataCommand.ONE_KB];
        // The buffer starts with 1 MB of capacity and grows as needed, so the whole document is
        // held in memory.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(DocumentMetaDataCommand.ONE_MB);

        try {
            // For 250000 bytes, fileSize is 244 and progressFrequently is 2, so a progress event
            // follows every second read. Under 100 KB it is 0, which the counter never equals
            // after incrementing, so no events are sent.
            final int fileSize = (int) Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB);
            // update progress roughly once per percent of the file
            final int progressFrequently = (int) Math.ceil(fileSize / 100);
            int progressCounter = 0;
            while (true) {
                // A read may return fewer than 1 KB; only that many bytes are copied, and -1 ends
                // the loop.
                final int read = aInStream.read(buffer, 0, DocumentMetaDataCommand.ONE_KB);
                if(read != -1) {
                    progressCounter++;
                    output.write(buffer, 0, read);
                    if(progressCounter == progressFrequently) {
                        // actual call to update the popup
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DefaultObservable.getInstance()
                                        .handleProgressChanged(1);
                            }
                        });
                        progressCounter = 0;
                    }
                } else {
                    break;
                }
            }
        } catch (final IOException aE) {
            Log.e(AbstractRestCommand.class.getName(), "Error while trying to convert given InputStream to String.", aE);
            // Null tells writeToOfflineStorage to skip saving.
            return null;
        } finally {
            try {
                // The stream is closed on both success and failure.
                aInStream.close();
            } catch (final IOException aE) {
                Log.e(AbstractRestCommand.class.getName(), "Error while trying to closeTransaction given InputStream.", aE);
            }
        }

        return output.toByteArray();
    }

    /**
     * The payload is raw bytes, so there is no parcelable to build.
     */
    @Override
    protected void resolveParcelable(final byte[] aT) {
        // nothing to do here
    }

    /**
     * call before Command.
     */
    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // Without a preceding size popup, the dialog is shown here before the request starts,
        // using the same 100 KB rule as convertStreamToString.
        if(!mShowSizePopup) {
            final long fileSizeInKB = (long) Math.ceil(mExpectedFileSize / DocumentMetaDataCommand.ONE_KB);
            // show only for files larger than 100 KB
            if(fileSizeInKB > 100L) {
                mBarProgressDialog = ProgressDialogFragment.newInstance(
                        mContext.getString(R.string.documentDownloadView_progressTitle, mFileName),
                        mContext.getString(R.string.documentDownloadView_progressTitle, mFileName)
                );
                mBarProgressDialog.show(
                        mRetainedFragment.getTargetFragment().getActivity()
                                .getSupportFragmentManager(), "DOWNLOAD_DOC_PROGRESS_TAG");
            }
        }
    }
}
