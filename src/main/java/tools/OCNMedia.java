package tools;

import android.content.Context;
import android.media.MediaPlayer;

import com.bribevo.oceannet.R;

public class OCNMedia 
{
    /**
     * Each call creates a new MediaPlayer and starts it immediately.
     */
    public static void playErrorSound(final Context context)
    {
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.error);
        mediaPlayer.start();
    }
    
    public static void playSuccessSound(final Context context)
    {
        final MediaPlayer sucessMediaPlayer = MediaPlayer.create(context, R.raw.success);
        sucessMediaPlayer.start();
    }
}
