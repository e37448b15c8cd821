/*
 * Displays a cached image, named by the IMAGE_NAME intent extra, in a zoomable PhotoView and lets
 * the user share that image's JPEG file through the system chooser. onCreate reads the name into
 * computerNo, which both loadImage and the share handler use to find the file. Clicks are limited
 * to one per second.
 */
package tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.bribevo.oceannet.R;

import java.io.File;

public class PhotoViewerActivity extends LocalizationActivity implements View.OnClickListener
{
    private String computerNo;
    private ImageView shareImageView;

    /**
     * Elapsed realtime of the last accepted click; starting at 0 lets the first click through.
     */
    private long mLastClickTime = 0;

    private void loadImage(final String imageName)
    {
        shareImageView = findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(this);
        final PhotoView imageView = findViewById(R.id.photoView);
        final Bitmap image = ImagesManager.getCachedImageWithName(this, imageName);
        imageView.setImageBitmap(image);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        computerNo = getIntent().getStringExtra("IMAGE_NAME");
        this.loadImage(this.computerNo);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super, so the zoom animations replace the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onClick(View view)
    {
        // Example: a click at 5,000 ms is accepted, one at 5,600 ms is dropped without updating
        // the time, and one at 6,100 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (view == this.shareImageView) {
            final File file = new File(AppController.getInstance().getImagePath(this.computerNo, this).getAbsolutePath() + ".jpg");
            // The file is exposed as a content URI; this authority must match the FileProvider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            final Uri photoURI = FileProvider.getUriForFile(this, "com.bribevo.oceannet", file);
            final Intent intentShareFile = new Intent(Intent.ACTION_SEND, photoURI);
            intentShareFile.setDataAndType(photoURI, "image/jpeg");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, getString(R.string.computer_no_share_text) + this.computerNo);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);
            // Lets the app picked in the chooser read the content URI without holding its own
            // storage permission.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(intentShareFile, "Share Image"));
        }
    }
}
