/*
 * Delivers images by name to a CallBack, answering at once from the on-disk JPEG cache and
 * otherwise fetching through OceanService one image at a time. Pending names sit in
 * toBeDownloadedImagesArray, with the one being fetched at index 0. downloadImage sets
 * isDownloading, and each service callback reports to the client, drops the head, clears the flag
 * and calls process to start the next. New requests are placed just behind the current download,
 * so the latest requested images load first.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import ocean_service.OceanService;

public class ImagesManager implements OceanService.GetImageHandler
{
    private boolean isDownloading;
    private Context mContext;
    private OceanService service;
    private CallBack callBack;
    private ArrayList<String> toBeDownloadedImagesArray;

    public interface CallBack {
        void didGetImageWithName(final String imageName, final Bitmap image);
        void noImageWithName(final String imageName);
    }

    public ImagesManager(final Context context, final CallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
        this.toBeDownloadedImagesArray = new ArrayList<String>();
        this.service = new OceanService(context);
    }

    /**
     * Reads the name plus ".jpg" from the cache folder; decodeFile returns null when that file is
     * missing or cannot be decoded.
     */
    public static Bitmap getCachedImageWithName(final Context context, final String imageName)
    {
        final String imageNameWithFormat = imageName + ".jpg";
        final File imageFile = AppController.getInstance().getImagePath(imageNameWithFormat, context);
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    /**
     * Example: with [A, B, C] and A downloading, adding D gives [A, D, B, C]; asking again for C
     * moves it from index 3 to give [A, C, D, B]. A name already at index 0 or 1 stays put, and
     * when the list has at most one entry the name is appended.
     */
    public void addImageName(final String imageName)
    {
        if (this.doesImageExist(imageName)) {
            this.returnCachedImageWithName(imageName);
        }
        else {
            // Requested images are queued right after the one currently downloading
            if (this.toBeDownloadedImagesArray.contains(imageName)) {
                final int index = this.toBeDownloadedImagesArray.indexOf(imageName);
                if (index > 1) {
                    this.toBeDownloadedImagesArray.remove(index);
                    this.toBeDownloadedImagesArray.add(1, imageName);
                }
            }
            else if (this.toBeDownloadedImagesArray.size() > 1) {
                this.toBeDownloadedImagesArray.add(1, imageName);
            }
            else {
                this.toBeDownloadedImagesArray.add(imageName);
            }
            this.process();
        }
    }

    /**
     * Any exception while resolving the path counts as not cached.
     */
    public boolean doesImageExist(final String imageName)
    {
        try {
            final String imageNameWithFormat = imageName + ".jpg";
            final File imageFile = AppController.getInstance().getImagePath(imageNameWithFormat, mContext);
            return imageFile.exists();
        } catch (final Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }

    private void process()
    {
        // The flag keeps a second fetch from starting while one is in flight, which is what lets
        // index 0 stand for the name being fetched.
        if (this.toBeDownloadedImagesArray.size() > 0 && !this.isDownloading) {
            this.downloadImage(this.toBeDownloadedImagesArray.get(0));
        }
    }

    private void downloadImage(final String imageName)
    {
        this.isDownloading = true;
        this.service.getImage(imageName, this);
    }
    
    public void returnCachedImageWithName(final String imageName)
    {
        final Bitmap image = getCachedImageWithName(this.mContext, imageName);
        if (callBack != null) {
            callBack.didGetImageWithName(imageName, image);
        }
        // Serving from the cache leaves the queue unchanged; process starts the head only if
        // nothing is in flight.
        this.process();
    }
    
    @Override
    public void didGetImageWithName(final String imageName, final Bitmap image)
    {
        if (callBack != null) {
            callBack.didGetImageWithName(imageName, image);
        }
        // The head is removed once its answer arrives, whether or not an image came.
        this.toBeDownloadedImagesArray.remove(0);
        this.isDownloading = false;
        this.process();
    }
    
    @Override
    public void noImageWithName(final String imageName)
    {
        if (callBack != null) {
            callBack.noImageWithName(imageName);
        }
        this.toBeDownloadedImagesArray.remove(0);
        this.isDownloading = false;
        this.process();
    }
    
    /**
     * A failed fetch reaches the client as noImageWithName, the same as a missing image, and the
     * queue moves on without retrying it.
     */
    @Override
    public void failedToGetImageWithName(final String imageName)
    {
        if (callBack != null) {
            callBack.noImageWithName(imageName);
        }
        this.toBeDownloadedImagesArray.remove(0);
        this.isDownloading = false;
        this.process();
    }
}
