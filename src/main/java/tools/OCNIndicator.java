/*
 * Keeps one app-wide "please wait" progress dialog in a static instance, so show and hide can be
 * called from different places without passing the dialog around. Both calls cast the context to
 * Activity, so a context that is not an Activity throws ClassCastException. Nothing is shown, and
 * nothing is dismissed, while the given activity is finishing.
 */
package tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.bribevo.oceannet.R;

public class OCNIndicator
{
    private ProgressDialog mDialog;

    private static OCNIndicator sInstance;

    public static void show(final Context context)
    {
        if (sInstance == null) {
            sInstance = new OCNIndicator();
        }
        // A dialog that is still showing is kept, so hide() can always dismiss it.
        if (sInstance.mDialog == null || !sInstance.mDialog.isShowing()) {
            sInstance.mDialog = new ProgressDialog(context);
        }
        if (!sInstance.mDialog.isShowing() && !((Activity)context).isFinishing()) {
            sInstance.mDialog.setMessage(context.getString(R.string.please_wait));
            sInstance.mDialog.setCancelable(false);
            sInstance.mDialog.show();
        }
    }

    public static void hide(final Context context)
    {
        if (sInstance != null && sInstance.mDialog != null && sInstance.mDialog.isShowing() && !((Activity)context).isFinishing()) {
            sInstance.mDialog.dismiss();
        }
    }
}
