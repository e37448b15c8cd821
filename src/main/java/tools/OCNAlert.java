/*
 * Shows modal alert dialogs with a fixed title and a single OK button, optionally paired with a
 * success or error sound from OCNMedia. The shorter overloads fill in defaults and all lead to
 * showMessage, which builds the dialog and runs the optional CompletionHandler after the user taps
 * OK. The sound starts right after the dialog is shown and does not wait for it to close.
 */
package tools;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;

public class OCNAlert
{
    public static void showSuccessMessage(final Context context,
                                          final String message)
    {
        // Defaults: the success sound plays and no handler runs.
        showSuccessMessage(context, message, true, null);
    }

    public static void showSuccessMessage(final Context context,
                                          final String message,
                                          boolean playSound,
                                          final CompletionHandler completionHandler)
    {
        showMessage(context, message, completionHandler);
        if (playSound) {
            OCNMedia.playSuccessSound(context);
        }
    }

    public static void showErrorMessage(final Context context,
                                        final String message)
    {
        showErrorMessage(context, message, true, null);
    }

    public static void showErrorMessage(final Context context,
                                        final String message,
                                        final boolean playSound)
    {
        showErrorMessage(context, message, playSound, null);
    }

    public static void showErrorMessage(final Context context,
                                        final String message,
                                        final boolean playSound,
                                        final CompletionHandler handler)
    {
        // A null message is replaced with the generic response-error string, so an error alert
        // still appears; the shorter overloads default playSound to true.
        showMessage(context, message == null ? context.getString(R.string.error_happened_while_getting_response) : message, handler);
        if (playSound) {
            OCNMedia.playErrorSound(context);
        }
    }

    public static void showMessage(final Context context,
                                   final String message)
    {
        showMessage(context, message, null);
    }

    public static void showMessage(final Context context,
                                   final String message,
                                   final CompletionHandler handler)
    {
        // A null message shows nothing, and the handler then never runs.
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.alert);
            builder.setMessage(message);
            // Not cancelable, so back presses and outside taps cannot close the dialog; only OK
            // does, which makes it the one path to the handler.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (handler != null) {
                        handler.onCompletion();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Called once, after the OK button has dismissed the dialog.
     */
    public interface CompletionHandler {
        void onCompletion();
    }
}
