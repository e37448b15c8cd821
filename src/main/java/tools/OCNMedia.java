package tools;

import android.content.Context;
import android.media.MediaPlayer;

import com.bribevo.oceannet.R;

public class OCNMedia 
{
    /**
     * Each call creates a new MediaPlayer and starts it immediately; it is released once played.
     */
    public static void playErrorSound(final Context context)
    {
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.error);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
    
    public static void playSuccessSound(final Context context)
    {
        final MediaPlayer sucessMediaPlayer = MediaPlayer.create(context, R.raw.success);
        sucessMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        sucessMediaPlayer.start();
    }
}
