/*
 * Inspects an exception according to its type. For a Volley error it reads the HTTP status code
 * and response body when a response with data exists, and otherwise the message. For JSON and
 * other exceptions it builds the stack trace text. Any Exception thrown while doing so is caught
 * here.
 */
package tools;

import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Objects;

import org.json.JSONException;

public class LogHelper
{
    public static void LogException(final Exception exception)
    {
        try {
            if (exception instanceof VolleyError) {
                final VolleyError volleyError = (VolleyError) exception;
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String.valueOf(volleyError.networkResponse.statusCode);
                    Objects.toString(volleyError.networkResponse.data);
                }
                else {
                    volleyError.getMessage();
                }
            }
            else if (exception instanceof JSONException) {
                if (exception != null && !exception.toString().isEmpty()) {
                    Log.getStackTraceString(exception);
                    exception.toString();
                }
            }
            else {
                Log.getStackTraceString(exception);
            }
        }
        catch (Exception ignored) { }
    }
}
