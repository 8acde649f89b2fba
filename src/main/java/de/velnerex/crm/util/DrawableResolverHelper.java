/*
 * Looks up drawables by a name built from its parts and converts images between Base64 text, PNG
 * bytes and Bitmap objects. The byte-array decodeBitmap does the main work, and the String and
 * Bitmap variants first turn their input into bytes and then call it. It reads the image bounds,
 * picks a power-of-two sample size, then decodes and re-compresses in a loop until the PNG output
 * fits a kilobyte limit. One BitmapFactory.Options instance is carried through every decode pass,
 * so its inSampleSize and inJustDecodeBounds fields are state shared between the steps.
 */
package de.velnerex.crm.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

public class DrawableResolverHelper
{

    public static Drawable resolveMipmap(final Context context, final String packageName,
                                         final String folder, final String drawableName)
    {
        return Utilities.resolveDrawable(context, packageName);
    }

    public static Drawable resolveDrawable(final Context context, final String packageName,
                                           final String folder, final String drawableName)
    {
        return handleDrawable("drawable", context, packageName, folder, drawableName);
    }

    private static Drawable handleDrawable(final String type, final Context context,
                                           final String packageName, final String folder, final String drawableName)
    {
        //noinspection ConstantConditions
        Drawable drawable = null;
        // The resource name is folder, packageName and drawableName joined with no separator, so
        // callers must supply any separators themselves. getIdentifier gives 0 when no such
        // resource exists, getDrawable then throws the NotFoundException caught below, and a
        // missing name yields null.
        int dwId = context.getResources().getIdentifier(folder + packageName + drawableName, type,
            context.getPackageName());
        try
        {
            drawable = ContextCompat.getDrawable(context, dwId);
        }
        catch (Resources.NotFoundException e)
        {
            // resource not found, null is returned
        }
        return drawable;
    }

    public static Bitmap decodeBitmap(final String serializedImage, final int maxImageSizeKb,
                                      final int maxHeight, final int maxWidth)
    {
        Bitmap outputBitmap = null;
        // Null or empty input skips decoding and returns null, while a string that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        if (!Utilities.isEmpty(serializedImage))
        {
            byte[] byteArray = Base64.decode(serializedImage, Base64.DEFAULT);
            outputBitmap = decodeBitmap(byteArray, maxImageSizeKb, maxHeight, maxWidth);
        }
        return outputBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options byteOptions, int reqWidth, int reqHeight)
    {
        // Raw height and width
        final int height = byteOptions.outHeight;
        final int width = byteOptions.outWidth;
        int inSampleSize = 1;
        // Example: a 2000x1000 image with both limits at 300 halves to 1000x500. At inSampleSize 1
        // both tests pass (1000>300, 500>300), so it doubles to 2. Then 500>300 holds but 250>300
        // fails, so 2 is returned. An image already within both limits keeps 1.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmap(Bitmap bitmap, int maxImageSizeKb,
                                      int maxHeight, int maxWidth) {
        byte[] byteArray = resolveByteArrayFromBitmap(bitmap);
        return decodeBitmap(byteArray, maxImageSizeKb, maxHeight, maxWidth);
    }

    public static Bitmap decodeBitmap(byte[] byteArray, int maxImageSizeKb, int maxHeight, int maxWidth) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight, which calculateInSampleSize then reads.
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxHeight, maxWidth);

        // Decode bitmap with inSampleSize set
        Bitmap outputBitmap = handleBitmapInSampleSize(options, byteArray);
        if (outputBitmap == null)
        {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int compressQuality = 100;
        outputBitmap.compress(Bitmap.CompressFormat.PNG, compressQuality, stream);
        long compressedLength = stream.toByteArray().length;
        // shrink the source image until the compressed size fits the limit
        while (compressedLength / 1024 > maxImageSizeKb)
        {
            compressQuality *= 0.9;
            options.inSampleSize *= 2;
            outputBitmap = handleBitmapInSampleSize(options, byteArray);
            stream.reset();
            outputBitmap.compress(Bitmap.CompressFormat.PNG, compressQuality, stream);
            compressedLength = stream.toByteArray().length;
        }
        return outputBitmap;
    }

    private static Bitmap handleBitmapInSampleSize(BitmapFactory.Options options, byte[] byteArray) {
        // This flag must be cleared because the bounds pass set it, and the same options object is
        // reused. If it stayed true, decodeByteArray would return null instead of a decoded
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
    }

    public static String encodeBitmap(final Bitmap outputBitmap)
    {
        String serializedImage;
        byte[] byteArray = resolveByteArrayFromBitmap(outputBitmap);
        serializedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return serializedImage;
    }

    public static byte[] resolveByteArrayFromBitmap(Bitmap outputBitmap) {
        byte[] byteArray;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byteArray = stream.toByteArray();
        return byteArray;
    }
}
