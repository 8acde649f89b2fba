/*
 * Turns the results of the chooser's camera, gallery and file-picker activities into cached upload
 * files, then starts the upload command chain. handleActivityResult dispatches on the request code
 * and resolves either one Uri or the Uris in the clip data. getDataAndCreateDocument reads each
 * Uri, through scaleImage for camera and gallery images and as raw bytes otherwise, and hands the
 * name, the bytes and the fragment's dependent-upload target to
 * FileUploadCacheController.storeFileToUpload. The camera case relies on the Uri that
 * FileChooserDialog stored on the fragment before launching, and clears it. The upload chain
 * starts only when the device is reachable and at least one file was stored; when offline, a toast
 * is shown instead.
 */
package de.velnerex.crm.module.fileUpload;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;
import de.velnerex.crm.module.entity.localCache.DocumentCacheController;
import de.velnerex.crm.module.entity.localCache.FileUploadCacheController;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.fileUpload.command.StartDocumentUploadCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;
import de.velnerex.crm.util.StringConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("CanBeFinal")
public class FileUploadLogicController
{

    //permission request code
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 89;

    /**
     * For any request code, including unknown ones, the offline toast is shown when the device is
     * unreachable, even if nothing was stored.
     */
    public static void handleActivityResult(final int requestCode, final Intent data, CursorMainFragment callingFragment)
    {
        boolean showUploadMessage = false;
        switch (requestCode)
        {
            case StringConstants.OPEN_CAMERA_REQUEST:
            {
                // The camera result intent carries no data, so the Uri set by startCameraIntent is
                // taken from the fragment and then reset, so that a later result cannot pick it up
                // again.
                final Uri uriCameraPicture = callingFragment.getFileUploadUri();
                callingFragment.setFileUploadUri(null);
                File cameraImageFile = new File(uriCameraPicture.toString());
                FileUploadCacheController.getInstance().removeFileFromCache(callingFragment.getContext(), cameraImageFile);
                // Camera captures always go through scaleImage.
                showUploadMessage = getDataAndCreateDocument(uriCameraPicture, callingFragment, true);
                break;
            }
            case StringConstants.OPEN_GALLERY_REQUEST:
            case StringConstants.OPEN_FILE_PICKER_REQUEST:
            {
                if (data != null)
                {
                    final Uri pictureUri = data.getData();
                    if (pictureUri != null)
                    {
                        // Gallery picks are re-encoded by scaleImage, while file-picker picks are
                        // stored byte for byte.
                        showUploadMessage = getDataAndCreateDocument(pictureUri, callingFragment, requestCode == StringConstants.OPEN_GALLERY_REQUEST);
                    } else
                    {
                        // With multiple selection there may be no single Uri, and every picked
                        // item is in the clip data instead; a null list (no clip data) stores
                        // nothing.
                        ArrayList<String> clipData = getUrisFromClipData(data.getClipData());
                        if (clipData != null)
                        {
                            showUploadMessage = handleFileUpload(clipData, callingFragment, requestCode == StringConstants.OPEN_GALLERY_REQUEST);
                        }
                    }
                }
                break;
            }
            default:
        }
        // The reachability check runs after storing, so files are stored even when offline; only
        // the start of the upload chain depends on it.
        if (!Utilities.isReachable(callingFragment.getActivity()))
        {
            Toast.makeText(callingFragment.getContext(), callingFragment.getString(R.string.fileUpload_offline_message), Toast.LENGTH_LONG).show();
        } else if (showUploadMessage)
        {
            CommandLogicController.getINSTANCE().createCommandChain(callingFragment.mRetainedFragment, new StartDocumentUploadCommand(callingFragment));
        }
    }

    /**
     * Returns whatever storeFileToUpload returns. It returns false for a null Uri or context, for
     * null data, or after an IOException or IllegalArgumentException, which are logged; other
     * exceptions propagate.
     */
    private static boolean getDataAndCreateDocument(final Uri pictureUri, final CursorMainFragment callingFragment, final boolean rotateImageData)
    {
        final Context context = callingFragment.getContext();
        if (pictureUri != null && context != null)
        {
            try
            {
                // determine file name from file Uri
                String fileName = getFileName(pictureUri, context);
                // Null names, and names carrying the CameraImageTmp prefix used by both temp
                // files, become IMG_ plus a yyyy-MM-dd_HH:mm:ss timestamp plus .jpg.
                if (fileName == null || fileName.contains("CameraImageTmp"))
                {
                    fileName = "IMG_" + getCurrentTimeStamp() + ".jpg";
                }
                final byte[] data;
                // On the scaling path the bytes are always JPEG, but a gallery pick keeps its
                // provider display name, whatever its extension.
                if (rotateImageData)
                {
                    data = scaleImage(context, pictureUri);
                } else
                {
                    data = getDataFromUri(pictureUri, context);
                }
                if (data != null)
                {
                    return FileUploadCacheController.getInstance().storeFileToUpload(callingFragment.getContext(), fileName, data, callingFragment.getDependentUploadFile());
                }
            } catch (IOException | IllegalArgumentException e)
            {
                Log.e(FileUploadLogicController.class.getName(), "Error getting file data for file upload.");
            }
        }
        return false;
    }

    /**
     * Re-encodes the image as JPEG at falling quality until it fits the maxImageSize app setting,
     * then copies selected EXIF tags onto the result. Returns null on IO failure, for content that is no image, or when
     * the temp file cannot be saved.
     */
    private static byte[] scaleImage(final Context context, final Uri pictureUri)
    {
        try
        {
            // The setting is in kilobytes and is multiplied by ONE_KB to compare against byte
            // counts; for example, a setting of 500 gives 500 * ONE_KB bytes.
            final int maxImageSizeInBytes = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                PersistenceLogicController.getString(context, "AppSettings", ""), AppSettingsParcelable.class).maxImageSize * DocumentMetaDataCommand.ONE_KB;

            // Make Bitmap
            ExifInterface exif = new ExifInterface(context.getContentResolver().openInputStream(pictureUri));
            // A second stream is opened because the EXIF reader has already consumed the first.
            // The decoder returns null for content that is no image.
            Bitmap scaledBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(pictureUri));
            if (scaledBitmap == null)
            {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Figure out quality that is necessary
            int quality = 100;
            // The first pass at quality 100 measures the full-quality size; the loop runs only if
            // that exceeds the limit.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            long fileSize = byteArray.length;
            // The size is compared in bytes. Quality falls 100, 90, 81, 72 and so on, each time by
            // integer truncation, down to 0, where the loop ends even if the image is still too
            // large.
            while (fileSize > maxImageSizeInBytes && quality > 0)
            {
                quality = (int)(quality * 0.9);

                // Resetting keeps each attempt's bytes separate, so fileSize measures only the
                // latest encoding.
                byteArrayOutputStream.reset();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                byteArray = byteArrayOutputStream.toByteArray();
                fileSize = byteArray.length;
            }

            byteArrayOutputStream.close();
            // Copy all the meta data
            final String filename = "CameraImageTmp" + System.currentTimeMillis();
            // The re-encoded JPEG has none of the source's EXIF tags, so it is written to a
            // temporary file, where ExifInterface can add them. The pixels are not rotated, so
            // orientation survives only through the copied tag.
            final File scaledImage = DocumentCacheController.getInstance().saveFile(context, "uploadFiles/resizeTemp", filename, byteArray);
            if (scaledImage != null)
            {
                ExifInterface exifToWriteTo = new ExifInterface(scaledImage.getPath());
                for (String attributeToKeep: getExifAttributesToCopy())
                {
                    // Tags missing from the source are skipped rather than written as empty
                    // values.
                    String attributeValue = exif.getAttribute(attributeToKeep);
                    if (attributeValue != null)
                    {
                        exifToWriteTo.setAttribute(attributeToKeep, attributeValue);
                    }
                }
                exifToWriteTo.saveAttributes();

                // The bytes are read back from the file so that they include the copied tags; the
                // temporary file is then deleted.
                byte[] result = ImageCacheController.getImageData(scaledImage, "resizeTmp");
                scaledImage.delete();
                return result;
            }
        } catch (IOException e)
        {
            Log.e(FileUploadLogicController.class.getName(), e.getMessage());
        }
        return null;
    }

    private static String[] getExifAttributesToCopy()
    {
        return new String[] {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_SUBSEC_TIME, ExifInterface.TAG_WHITE_BALANCE};
    }

    private static String getCurrentTimeStamp()
    {
        // The pattern contains colons and is used directly inside upload file names.
        SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        return sdfTimeStamp.format(new Date());
    }

    /**
     * Stores all given files for upload.
     *
     * @return true if at least one file was stored
     */
    public static boolean handleFileUpload(ArrayList<String> selectedFileUri, CursorMainFragment callingFragment, boolean rotateImages)
    {
        int numUris = selectedFileUri.size();
        boolean showUploadMessage = false;
        // Every Uri is tried, even after one fails, so a bad item does not block the rest.
        for (int iCounter = 0; iCounter < numUris; ++iCounter)
        {
            boolean uploaded = getDataAndCreateDocument(Uri.parse(selectedFileUri.get(iCounter)), callingFragment, rotateImages);
            // Once one file is stored the flag stays true, so the result is true if any file
            // succeeded.
            if (uploaded || showUploadMessage)
            {
                showUploadMessage = true;
            }
        }
        return showUploadMessage;
    }

    /**
     * Returns an empty list, never null, both for missing clip data and when Document entities
     * cannot be created; in the latter case a toast tells the user. getUrisFromClipData, by
     * contrast, returns null for missing clip data.
     */
    public static ArrayList<String> getUrisFromClipDataWithCheck(final ClipData clipData, final Context context)
    {
        if (clipData != null)
        {
            if (EntityMetaDataLogicController.isCreatable("Document"))
            {
                return getUrisFromClipData(clipData);
            } else
            {
                Toast.makeText(context, context.getString(R.string.fileUpload_documentDisabled_message), Toast.LENGTH_LONG).show();
            }
        }
        return new ArrayList<>();
    }

    public static ArrayList<String> getUrisFromClipData(final ClipData clipData)
    {
        if (clipData != null)
        {
            ArrayList<String> pickedFiles = new ArrayList<>(clipData.getItemCount());
            for (int iCounter = 0; iCounter < clipData.getItemCount(); ++iCounter)
            {
                ClipData.Item selectedItem = clipData.getItemAt(iCounter);
                // Items without a Uri, such as plain text clips, are skipped, so the list can be
                // shorter than the item count.
                if (selectedItem.getUri() != null)
                {
                    pickedFiles.add(selectedItem.getUri().toString());
                }
            }
            return pickedFiles;
        } else
        {
            return null;
        }
    }

    /**
     * Uses the provider's display name; with no cursor it falls back to the last path segment. An
     * empty cursor throws IllegalArgumentException, which the caller catches and logs.
     */
    private static String getFileName(Uri uri, Context context) throws IllegalArgumentException
    {
        String result = null;
        Cursor queryResult = context.getContentResolver().query(uri, null, null, null, null);
        if (queryResult != null)
        {
            if (queryResult.getCount() <= 0)
            {
                queryResult.close();
                throw new IllegalArgumentException("Can't resolve file name, cursor is empty");
            }
            queryResult.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
            // display-name column; the caller catches and logs it.
            result = queryResult.getString(queryResult.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            queryResult.close();
        } else
        {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Loads the whole stream into memory in ONE_MB chunks. A null stream yields an empty array
     * rather than null, so the caller still passes it on.
     */
    private static byte[] getDataFromUri(Uri uri, Context context) throws IOException
    {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[DocumentMetaDataCommand.ONE_MB];
        int iByteCount = 0;
        if (inputStream != null)
        {
            while ((iByteCount = inputStream.read(buffer)) != -1)
            {
                byteArrayOutputStream.write(buffer, 0, iByteCount);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Maps the EXIF orientation tag to the degrees an image must be rotated: 90, 180 or 270. Any
     * other value, including mirrored orientations and read failures, yields 0.
     */
    public static int rotateImageIfRequired(Uri inputUri, Context context)
    {
        try
        {
            InputStream inputStream = context.getContentResolver().openInputStream(inputUri);
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                return 270;
            } else
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
        } catch (IOException e)
        {
            Log.e(FileUploadLogicController.class.getName(), e.getMessage());
        }
        return 0;
    }

    /**
     * When the permission is missing, a request is started on the fragment and false is returned.
     * The answer arrives later in the fragment's permission callback under
     * PERMISSION_READ_EXTERNAL_STORAGE, so callers must retry after a grant.
     */
    public static boolean checkUserPermission(CursorMainFragment callingFragment)
    {
        if (ContextCompat.checkSelfPermission(callingFragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            callingFragment.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }
}
