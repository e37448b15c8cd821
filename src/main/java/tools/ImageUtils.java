/*
 * Shrinks an image file so its longer side fits a given length, keeping its aspect ratio, and
 * corrects its rotation from EXIF data, then returns a bitmap re-decoded from JPEG. It also saves
 * bitmaps as JPEG files and turns them into JPEG bytes. getCompressedBitmap reads only the image
 * bounds first and picks a sample size with calculateInSampleSize, so the decoder subsamples
 * instead of loading every pixel. It then rescales the sampled bitmap to the exact target size on
 * a canvas. The shared instance from getInstance carries no state, and saveImageLocally is static
 * and resolves its target file through AppController.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils
{
    /**
     * Created lazily by getInstance on first use; the class has no instance fields, so it holds
     * nothing between calls.
     */
    public static ImageUtils mInstance;

    public static ImageUtils getInstance()
    {
        if (mInstance == null) {
            mInstance = new ImageUtils();
        }
        return mInstance;
    }

    /**
     * maxLength bounds the longer side in pixels; images already within it keep their size, since
     * nothing here scales up. Example: a 4000x3000 file with maxLength 1000 comes back about
     * 1000x750, or 750x1000 once a 90 or 270 degree EXIF rotation swaps the sides.
     */
    public Bitmap getCompressedBitmap(final String imagePath, final float maxLength)
    {
        final BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and yields no
        // pixels, so bitmap is still null here.
        option.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);

        final int actualHeight = option.outHeight;
        final int actualWidth = option.outWidth;

        final float imgRatio = (float)actualWidth / (float)actualHeight;

        // Bounding box keeping the image's aspect ratio, longest side equal to maxLength
        float maxWidth;
        float maxHeight;
        if (actualHeight > actualWidth) {
            maxHeight = maxLength;
            maxWidth = (float)actualWidth * maxLength / (float)actualHeight;
        }
        else {
            maxWidth = maxLength;
            maxHeight = (float)actualHeight * maxLength / (float)actualWidth;
        }
        final float maxRatio = maxWidth / maxHeight;

        // The desired size starts as the actual size and changes only when a side exceeds the box;
        // because the box shares the image's ratio, both branches below land on the box size up to
        // float rounding.
        int desiredHeight = actualHeight;
        int desiredWidth = actualWidth;

        if (actualHeight > maxHeight || actualWidth > maxWidth)
        {
            if (imgRatio < maxRatio) {
                desiredWidth = (int)(maxHeight / (float)actualHeight * actualWidth);
                desiredHeight = (int)maxHeight;
            }
            else {
                if (imgRatio > maxRatio) {
                    desiredHeight = (int)(maxWidth / (float)actualWidth * actualHeight);
                }
                else {
                    desiredHeight = (int)maxHeight;
                }
                desiredWidth = (int)maxWidth;
            }
        }
        // Sampling is chosen against the desired size, and the decoder then skips pixels at that
        // rate; a factor of 4 turns 4000x3000 into about 1000x750.
        option.inSampleSize = this.calculateInSampleSize(option, desiredWidth, desiredHeight);
        option.inJustDecodeBounds = false;
        // A 16 KB scratch buffer for the decoder to use while reading the file.
        option.inTempStorage = new byte[16384];
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, option);
        }
        catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the real decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // ratios stretch or shrink it to exactly desiredWidth by desiredHeight; a 1000-pixel-wide
        // sample drawn into 1000 gives ratioX 1.
        final float ratioX = desiredWidth / (float)option.outWidth;
        final float ratioY = desiredHeight / (float)option.outHeight;
        final float pivotX = desiredWidth / 2.0f;
        final float pivotY = desiredHeight / 2.0f;
        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, pivotX, pivotY);
        final Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Drawing the bitmap centred on the pivot, with the scale centred there too, keeps it
        // centred. Paint.FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            final ExifInterface exif = new ExifInterface(imagePath);
            // Only the 90, 180 and 270 degree orientations add a rotation; any other value,
            // including a missing tag, leaves the matrix as identity, and an IOException while
            // reading EXIF leaves the bitmap unrotated.
            final int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
            final Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            // A 90 or 270 degree rotation swaps width and height; the final true filters the
            // pixels while rotating.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The result is re-decoded from a quality-85 JPEG, so it carries JPEG compression and is a
        // separate bitmap from scaledBitmap.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        final byte[] imageData = stream.toByteArray();
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the factor until
     * the sampled pixel count is at most twice the requested area. Example: 4000x3000 against
     * 1000x750 gives ratios 4 and 4, and 12,000,000 / 16 = 750,000 is within the 1,500,000 cap, so
     * 4 is returned. An image no larger than requested keeps 1.
     */
    private int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / (float)reqHeight);
            final int widthRatio = Math.round(width / (float)reqWidth);
            inSampleSize = ((heightRatio < widthRatio) ? heightRatio : widthRatio);
        }
        final float totalPixels = (float)(width * height);
        for (float totalReqPixelsCap = (float)(reqWidth * reqHeight * 2); totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap; ++inSampleSize) {}
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a quality-60 JPEG to the file AppController maps the name to, creating
     * missing parent folders first. Returns true only after the bytes are written; a failed mkdirs
     * or any exception along the way yields false.
     */
    public static boolean saveImageLocally(final Context context, final Bitmap bitmap, final String name)
    {
        try {
            final File file = AppController.getInstance().getImagePath(name, context);
            boolean parentFolderExists = true;
            if (!file.getParentFile().exists()) {
                parentFolderExists = file.getParentFile().mkdirs();
            }
            if (parentFolderExists) {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                final byte[] imageData = stream.toByteArray();
                // Closed also when the write fails.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(imageData);
                }
                return true;
            }
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * Encodes at JPEG quality 100, the highest setting; any alpha channel is dropped because JPEG
     * has none.
     */
    public byte[] bitmapToByteArray(final Bitmap bitmap)
    {
        final ByteArrayOutputStream blob = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        return blob.toByteArray();
    }
}
