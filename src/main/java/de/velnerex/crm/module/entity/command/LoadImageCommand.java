/*
 * Downloads the binary content of one entity image field and stores it in the local image cache.
 * The request path gets entity name, pk and field name with representation=binary. The response is
 * read in reads of up to ONE_KB bytes, and progress events are posted to the UI thread.
 * writeToOfflineStorage records in mIsSuccessful whether the cache write succeeded, and
 * handleResultInUI reads that flag, so a value change is only published when the write ran first
 * and succeeded. The progress indicator shown in beforeCommandCall is hidden again in
 * handleResultInUI either way.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.entity.parcelable.FileMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class LoadImageCommand extends AbstractRestCommand<FileMetaDataParcelable, byte[]> {

    private final String mFieldName;
    private final AttributeMetaDataParcelable mAttributeProperties;
    private CursorMainFragment mCursorMainFragment;
    private AttributeValueDataDimensionParcelable mValue;
    private String mPk;
    /**
     * Set only in writeToOfflineStorage; stays false when the download returned null or the cache
     * write returned false.
     */
    private boolean mIsSuccessful;
    private String mEntityName;

    public LoadImageCommand(String entityName, String pk, String fieldName, AttributeMetaDataParcelable attributeProperties, AttributeValueDataDimensionParcelable value, CursorMainFragment cursorMainFragment) {
        super("image/v1/images/field", RestHttpRequestMethod.GET, FileMetaDataParcelable.class, "");
        mPathParams.add(entityName);
        mPathParams.add(pk);
        mPathParams.add(fieldName);
        mQueryParams.put("representation", "binary");
        this.mAttributeProperties = attributeProperties;
        this.mCursorMainFragment = cursorMainFragment;
        this.mFieldName = fieldName;
        this.mValue = value;
        mEntityName = entityName;
        mPk = pk;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // Posted through runOnUiThread; the ImageStatus is keyed by mFieldName, so it targets this
        // field's indicator.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(mFieldName, ImageStatus.ProgressVisibility.VISIBLE));
            }
        });
    }

    @Override
    protected void writeToOfflineStorage(byte[] result) {
        // The current value's checksum is stored with the bytes; a null result short-circuits, so
        // the cache is never called with null.
        mIsSuccessful = result != null && ImageCacheController.getInstance().writeToImageCache(mContext, mEntityName, mPk, mFieldName, mValue.checksum, result);
    }

    @Override
    protected boolean handleResultInUI() {
        if (mIsSuccessful) {
            // Resolves the level fragment currently shown inside the current level container; its
            // tag goes into the ValueChangeEvent along with the attribute metadata and the value.
            AbstractLevelFragment currentFragment = mCursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
            ValueChangeEvent valueChangeEvent = new ValueChangeEvent(currentFragment.getTag(), mAttributeProperties, mValue);
            DefaultObservable.getInstance().handleValueChange(valueChangeEvent);
        }
        // Hidden whether or not the image was cached, so a failed download does not leave the
        // indicator visible.
        DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(mFieldName, ImageStatus.ProgressVisibility.INVISIBLE));
        return super.handleResultInUI();
    }

    @Override
    protected void setRestRequestHeaderFields(HttpURLConnection connection) {
        super.setRestRequestHeaderFields(connection);
        connection.setRequestProperty("Accept", "application/octet-stream");
        // A chunk length of 0 lets HttpURLConnection use its default chunk size.
        connection.setChunkedStreamingMode(0);
    }

    @Override
    protected byte[] convertStreamToString(final HttpURLConnection connection, InputStream inputStream) {
        // the buffer must hold at least one chunk of ONE_KB bytes
        byte[] buffer = new byte[Integer.valueOf(String.valueOf(connection.getContentLength() < DocumentMetaDataCommand.ONE_KB ? DocumentMetaDataCommand.ONE_KB : connection.getContentLength()))];

        // getContentLength returns -1 when the length is unknown, which makes the buffer above
        // ONE_KB. The output stream starts at ONE_MB capacity and grows as needed, so larger
        // images are still read completely.
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream(DocumentMetaDataCommand.ONE_MB);

        try {
            int bytes;
            int i = 0;
            // ten is the number of reads per progress step: the ceiling of byteSize / ONE_KB, then
            // divided by 100 as ints. For example, 500 units give 5, so handleProgressChanged(1)
            // fires on every fifth read. Below 100 units ten is 0, and since i is at least 1 when
            // compared, no progress is reported.
            int ten = (int) Math.ceil((int) Math.ceil(mValue.byteSize / DocumentMetaDataCommand.ONE_KB) / 100);
            // Each read asks for at most ONE_KB bytes and may return fewer, so i counts reads, not
            // kilobytes; only the bytes actually read are written.
            while ((bytes = inputStream.read(buffer, 0, DocumentMetaDataCommand.ONE_KB)) != -1) {
                i++;
                mByteArrayOutputStream.write(buffer, 0, bytes);
                if (i == ten) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DefaultObservable.getInstance().handleProgressChanged(1);
                        }
                    });
                    // Resetting i makes the event repeat after each further block of that many
                    // reads, rather than firing once.
                    i = 0;
                }
            }
        } catch (IOException e) {
            // On a read error no content is returned, so an incomplete image is never cached.
            Log.e(AbstractRestCommand.class.getName(), "Error while trying to convert given InputStream to String.", e);
            return null;
        } finally {
            try {
                // Closed in finally, so the stream is released after success and after a read
                // error alike; a close failure is only logged and does not change the returned
                // bytes.
                inputStream.close();
            } catch (IOException e) {
                Log.e(AbstractRestCommand.class.getName(), "Error while trying to closeTransaction given InputStream.", e);
            }
        }
        // Returns the complete content read from the stream.
        return mByteArrayOutputStream.toByteArray();
    }

    /**
     * The byte[] result has no parcelable form, so nothing is resolved from it.
     */
    @Override
    protected void resolveParcelable(byte[] result) {
    }
}
