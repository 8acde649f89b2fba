/*
 * Caches record images as files in the app's private files directory. Each entity, record key and
 * attribute gets one folder, which holds a single file named by the image checksum. The read
 * methods turn either a cached file or an inline value into a BitmapDrawable. Writing empties the
 * folder of other files and stamps the new file with the current time;
 * cacheContentByModificationDate orders every cached file by that time.
 * storeImagesOfAttributeContainer queues a LoadImageCommand for each image that is missing from
 * the cache and fits its size, and otherwise hides the progress indicator.
 */
package de.velnerex.crm.module.entity.localCache;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.command.LoadImageCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * File cache for images, stored per entity, record and attribute
 * in a file named after the image checksum.
 */
public class ImageCacheController extends AbstractFileCacheController {

    /**
     * Root folder under the files directory. getFolderName prefixes every image path with it, and
     * getCacheId reports it to the base class.
     */
    private final static String CACHE_ID = "crmImages";
    private static ImageCacheController INSTANCE = null;

    /**
     * Created lazily on the first call. The static helpers reach instance methods such as
     * removeFileFromCache through this one object.
     */
    public static ImageCacheController getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ImageCacheController();
        return INSTANCE;
    }

    @Override
    protected String getCacheId() {
        return CACHE_ID;
    }

    /**
     * Delegates to the base class cleanup with this cache's singleton and root folder, passing
     * buildInsight through unchanged.
     */
    public static void cleanupImageCache(Context context, boolean buildInsight) {
        cleanUpCache(context, getInstance(), CACHE_ID, buildInsight);
    }

    /**
     * The source depends on which of p.value and p.checksum is set. With a record key, an empty
     * value and a checksum, the cached file for meta's entity and attribute is decoded. With a
     * value and no checksum, the value is decoded within meta's size and dimension limits. A null
     * p, any other combination or a cache miss returns null. meta must be non-null on both paths.
     */
    public static BitmapDrawable resolveImage(Context context, Resources resources,
                                              AttributeValueDataDimensionParcelable p,
                                              AttributeMetaDataParcelable meta,
                                              String entityDataPk) {
        BitmapDrawable drawable = null;
        byte[] imageData;
        if (!Utilities.isEmpty(entityDataPk) && p != null && Utilities.isEmpty(p.value) && !Utilities.isEmpty(p.checksum)) {
            imageData = getImageData(context,
                    meta.entityName, entityDataPk, meta.id, p.checksum);

            if (imageData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                drawable = new BitmapDrawable(resources, bitmap);
            }
        } else if ((p != null && !Utilities.isEmpty(p.value))
                && Utilities.isEmpty(p.checksum)) {
            // Only the text after the first comma is passed on. With no comma, indexOf gives -1
            // and the whole string is used, as with values built by
            // resolveChangedImagesForAttributeContainer.
            Bitmap bitmap = DrawableResolverHelper.decodeBitmap(
                    p.value.substring(p.value.indexOf(",") + 1),
                    meta.maxFileSize, meta.maxWidth, meta.maxHeight);
            if (bitmap != null)
                drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    /**
     * Takes the cache path parts directly. Returns null when the folder or the checksum file is
     * missing or unreadable, and builds the drawable with the context's resources.
     */
    public static Drawable resolveImage(Context context, String entity,
                                        String entityDataPk,
                                        String attributeMetaDataId,
                                        String checksum) {
        byte[] imageData;
        BitmapDrawable drawable = null;

        imageData = getImageData(context, entity, entityDataPk, attributeMetaDataId, checksum);
        if (imageData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * The attribute folder is checked before the checksum file, so a missing folder or file
     * returns null without opening a stream.
     */
    private static byte[] getImageData(Context context, String entity, String entityDataPk,
                                       String attributeMetaDataId, String checksum) {
        byte[] data = null;
        File file = new File(context.getFilesDir(),
                getFolderName(entity, entityDataPk, attributeMetaDataId));
        if (!file.exists())
            return data;

        file = new File(file, checksum);
        if (!file.exists())
            return data;

        return getImageData(file, checksum);
    }

    /**
     * Reads the whole file into memory. A missing file or a read error is logged with the checksum
     * and gives null; the stream is closed in finally either way.
     */
    public static byte[] getImageData(File file, String checksum) {
        byte[] data = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            data = IOUtils.toByteArray(is);
        } catch (FileNotFoundException e) {
            Log.e(ImageCacheController.class.getName(),
                    "[" + checksum + "] file not found!", e);
        } catch (IOException e) {
            Log.e(ImageCacheController.class.getName(),
                    "[" + checksum + "] file line read failed!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(ImageCacheController.class.getName(),
                            "Closing [" + checksum + "] file input failed!", e);
                }
            }
        }
        if (data != null)
            return data;
        else
            return null;
    }

    /**
     * Null data, an empty checksum or an empty record key return false; entity and attributeId are
     * not checked. Otherwise the folder is created and cleared of other files before saving. The
     * result is true only when the file was saved and its modification time set to now, the time
     * the cache contents are sorted by.
     */
    public boolean writeToImageCache(Context context, String entity,
                                     String pk, String attributeId,
                                     String checksum, byte[] data) {
        boolean result;

        if (data == null || Utilities.isEmpty(checksum) || Utilities.isEmpty(pk)) {
            Log.e(ImageCacheController.class.getName(),
                    "One Parameter is null!");
            return false;
        }

        String folderName = getFolderName(entity, pk, attributeId);
        File folder = checkAndRemoveFolderContent(context, folderName, checksum);
        File file = folder == null ? null : saveFile(context, folder, checksum, data);

        if (file != null)
            result = file.setLastModified(Utilities.getCurrentTime());
        else
            result = false;

        return result;
    }

    /**
     * Example: entity "Contact", key "42" and attribute "7" give "crmImages/Contact/42_7"; the key
     * and the attribute share one folder name joined by an underscore.
     */
    private static String getFolderName(String entity, String entityDataPk, String attributeId) {
        return CACHE_ID + "/" + entity + "/" + entityDataPk + "_" + attributeId;
    }

    /**
     * create desired folder if not exist
     * if folder contains other files than the checksum one they will get removed
     * (only one file per image allowed)
     */
    private File checkAndRemoveFolderContent(Context context, String folderName, String checksum) {
        // With a null checksum no file name equals it, so every file in the folder is removed.
        File file = createFolderPath(context, folderName);
        if (file != null) {
            if (file.list() != null && file.list().length > 0) {
                for (File f : file.listFiles()) {
                    if (!f.getName().equals(checksum))
                        removeFileFromCache(context, f);
                }
            }
            return file;
        } else
            return null;
    }

    /**
     * mkdirs also creates the missing root and entity parents. The result is null only when
     * creation fails; an existing folder is returned as is.
     */
    public File createFolderPath(Context context, String folderName) {
        File file = new File(context.getFilesDir(), folderName);
        if (!file.exists())
            if (!file.mkdirs())
                return null;

        return file;
    }

    /**
     * Removes only the checksum file and leaves the attribute folder. Does nothing when either one
     * is missing.
     */
    public static void removeImage(Context context, String checksum, String entity, String pk, String attribute) {
        File file = new File(context.getFilesDir(),
                getFolderName(entity, pk, attribute));
        if (file.exists()) {
            file = new File(file, checksum);
            if (file.exists()) {
                getInstance().removeFileFromCache(context, file);
            }
        }
    }

    /**
     * return map with key -> cached file; value -> modification date
     * sorted by modification date
     */
    @Override
    @SuppressWarnings("unchecked")
    protected LinkedHashMap cacheContentByModificationDate(Context context) {
        // Walks three levels: the root, the entity folders and the record-attribute folders. Each
        // file found is recorded with its modification time.
        Map<File, Long> lastModMap = new HashMap<>();

        File file = new File(context.getFilesDir(), CACHE_ID);
        if (file.exists()) {
            List<File> imagePkFolderList = new ArrayList<>(Arrays.asList(file.listFiles()));
            List<File> imageAttributeFolderList;
            for (File f : imagePkFolderList) {
                imageAttributeFolderList = new ArrayList<>(Arrays.asList(f.listFiles()));
                for (File imagePkFolder : imageAttributeFolderList) {
                    // Entries for which listFiles returns null, such as plain files, are skipped.
                    if (imagePkFolder.listFiles() == null)
                        continue;
                    List<File> imageFileList = new ArrayList<>(Arrays.asList(imagePkFolder.listFiles()));
                    for (File imageFile : imageFileList) {
                        lastModMap.put(imageFile, imageFile.lastModified());
                    }
                }
            }
        }

        return sortByValues(lastModMap);
    }

    /**
     * True only when both the attribute folder and the checksum file exist.
     */
    private static boolean existFile(Context context, String checksum, String entity, String pk, String attribute) {
        boolean existing = false;
        File file = new File(context.getFilesDir(), getFolderName(entity, pk, attribute));
        if (file.exists()) {
            file = new File(file, checksum);
            existing = file.exists();
        }
        return existing;
    }

    /**
     * The activity must be a CursorMainActivity that holds the fragment tagged
     * RETAINED_FRAGMENT_MAIN. Each image value that isChecksumExisting reports as needing a load
     * gets a LoadImageCommand with its attribute meta data, chained on that fragment.
     */
    static void storeImagesOfAttributeContainer(final Activity activity, final AttributeContainerParcelable ac, final CursorMainFragment cursorMainFragment) {
        // load every image of the ac that is not yet in the local cache
        for (final Map.Entry<String, AbstractAttributeValueParcelable> element : ac.values.entrySet()) {
            if (element.getValue() instanceof AttributeValueDataDimensionParcelable) {
                final boolean isChecksumExisting = isChecksumExisting(activity, ac, element);
                if (isChecksumExisting) {
                    RetainedFragment rf = (RetainedFragment) ((CursorMainActivity) activity).getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
                    AttributeMetaDataParcelable meta = AttributeMetaDataLogicController.resolveAttributeMetaData(element.getKey());
                    LoadImageCommand command = new LoadImageCommand(ac.entity, ac.pk, element.getKey(), meta, (AttributeValueDataDimensionParcelable) element.getValue(), cursorMainFragment);
                    CommandLogicController.getINSTANCE().createCommandChain(rf, command);
                }
            }
        }
    }

    /**
     * Returns true when the image still has to be loaded: a non-empty checksum, byteSize not above
     * the cache size, and no cached file. Example: byteSize 3000000 against a cache size of
     * 2000000 sets imageToLarge, so the progress indicator is hidden and false is returned.
     */
    private static boolean isChecksumExisting(final Activity activity, AttributeContainerParcelable ac, final Map.Entry<String, AbstractAttributeValueParcelable> element) {
        boolean isChecksumExisting;
        Context context = activity.getBaseContext();
        AttributeValueDataDimensionParcelable value = (AttributeValueDataDimensionParcelable) element.getValue();
        // no checksum: remove previously cached images of this attribute
        if (value.checksum == null) {
            // This also creates the folder if it is missing, then removes every file in it.
            getInstance().checkAndRemoveFolderContent(activity.getApplicationContext(), getFolderName(ac.entity, ac.pk, element.getKey()), value.checksum);
            return false;
        }
        boolean imageToLarge = !(value.byteSize <= getInstance().getCacheSizeInByte(context));
        // a draft of a stored entry keeps its changed images under the entry's pk, as resolveChangedImagesForAttributeContainer reads them
        boolean existFile = existFile(context, value.checksum, ac.entity, ac instanceof DraftParcelable && ((DraftParcelable) ac).baseAC != null ? ((DraftParcelable) ac).baseAC : ac.pk, element.getKey());
        if (imageToLarge || existFile) {
            // nothing to load, hide the progress indicator
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(element.getKey(), ImageStatus.ProgressVisibility.INVISIBLE));
                }
            };
            // Only a cache hit or an oversized image hides the progress here. An empty but
            // non-null checksum returns false and leaves the indicator as is.
            activity.runOnUiThread(r);
        }
        isChecksumExisting = !Utilities.isEmpty(value.checksum) && !imageToLarge && !existFile;
        return isChecksumExisting;
    }

    /**
     * Deletes each cached image file of the container stored under ac.pk. Images kept under a
     * draft's baseAC key are not touched.
     */
    public static void removeImagesOfAttributeContainer(Context context, AttributeContainerParcelable ac) {
        for (Map.Entry<String, AbstractAttributeValueParcelable> element : ac.values.entrySet()) {
            if (element.getValue() instanceof AttributeValueDataDimensionParcelable) {
                AttributeValueDataDimensionParcelable value = (AttributeValueDataDimensionParcelable) element.getValue();
                if (!Utilities.isEmpty(value.checksum) && existFile(context, value.checksum, ac.entity, ac.pk, element.getKey())) {
                    removeImage(context, value.checksum, ac.entity, ac.pk, element.getKey());
                }
            }
        }
    }

    /**
     * Renames the whole attribute folder from oldPk to ac.pk, so the checksum file keeps its name.
     * Only attributes whose file exists under oldPk are moved. A failed rename is only logged, and
     * the loop goes on.
     */
    public static void moveDraftImage(Context context, String oldPk, AttributeContainerParcelable ac) {
        for (Map.Entry<String, AbstractAttributeValueParcelable> element : ac.values.entrySet()) {
            if (element.getValue() instanceof AttributeValueDataDimensionParcelable) {
                AttributeValueDataDimensionParcelable value = (AttributeValueDataDimensionParcelable) element.getValue();
                if (!Utilities.isEmpty(value.checksum) && existFile(context, value.checksum, ac.entity, oldPk, element.getKey())) {
                    File oldPath = new File(context.getFilesDir(), getFolderName(ac.entity, oldPk, element.getKey()));
                    File newPath = new File(context.getFilesDir(), getFolderName(ac.entity, ac.pk, element.getKey()));
                    boolean renameSuccess = oldPath.renameTo(newPath);
                    if (!renameSuccess)
                        Log.e(ImageCacheController.class.getName(), "failed renaming draft image!");
                }
            }
        }
    }

    /**
     * Mutates and returns the same draft. The loop walks the original map, while read-only
     * attributes are dropped from a fresh copy assigned to draft.values, so the walked map never
     * changes. The copy shares the value objects, so later Base64 embedding still shows in
     * draft.values.
     */
    public static DraftParcelable resolveChangedImagesForAttributeContainer(Activity activity, DraftParcelable draft) {
        Map<String, AbstractAttributeValueParcelable> map = draft.values;
        for (Map.Entry<String, AbstractAttributeValueParcelable> element : map.entrySet()) {
            if (element.getValue() instanceof AttributeValueDataDimensionParcelable) {
                // don't resolve read only attributes (no image changes need to be stored)!
                AttributeMetaDataParcelable meta = AttributeMetaDataLogicController.resolveAttributeMetaData(element.getKey());
                if (meta.readOnlyApp) {
                    Map<String, AbstractAttributeValueParcelable> temp = new HashMap<>(draft.values);
                    temp.remove(element.getKey());
                    draft.values = temp;
                    continue;
                }
                AttributeValueDataDimensionParcelable value = (AttributeValueDataDimensionParcelable) element.getValue();
                // checksum set: embed the locally cached image as Base64 value
                if (!Utilities.isEmpty(value.checksum)) {
                    // The image is read from the baseAC folder when baseAC is set, which is where
                    // isChecksumExisting looks for drafts. On a cache miss the value and the
                    // checksum stay unchanged.
                    byte[] imageData = getImageData(activity.getBaseContext(), draft.entity,
                            draft.baseAC == null ? draft.pk : draft.baseAC, element.getKey(), value.checksum);
                    if (imageData != null) {
                        // With the checksum cleared, resolveImage takes its value branch for this
                        // attribute instead of reading the cache.
                        value.value = Base64.encodeToString(imageData, Base64.DEFAULT);
                        value.checksum = "";
                    }
                }
            }
        }
        return draft;
    }
}
