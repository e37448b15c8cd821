/*
 * isArabic tests the default locale's language code; convertPixelsToDp divides by densityDpi/160,
 * so 320 px at 320 dpi gives 160 dp.
 */
package tools;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Tools {

    public static boolean isArabic() {
        return Locale.getDefault().getLanguage().toLowerCase().startsWith("ar");
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
