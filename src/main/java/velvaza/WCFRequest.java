/*
 * Sends one JSON POST to a WCF-style service through Volley and passes the outcome to callbacks.
 * send optionally encrypts each posted value, posts the map as a JSON object to url/action, and
 * reads the service's string result from the field named action plus "Result". That string may be
 * decrypted, then goes to the response handler, or to the error handler as a server message or an
 * exception. Both handlers are optional.
 */
package velvaza;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.EncryptionHelper;

public class WCFRequest {
    public String action;
    public String url;

    public WCFResponseHandler handler;
    public WCFErrorHandler errorHandler;

    /**
     * When encryptRequestData is set, send overwrites these values with their ciphertext, so the
     * caller's map is changed after sending.
     */
    public Map<String, String> postData;

    public boolean encryptRequestData;
    public boolean decryptResponseData;

    /**
     * Used only when encryptRequestData is true.
     */
    public String encryptionKey;
    public String encryptionIV;

    /**
     * Used only when decryptResponseData is true.
     */
    public String decryptionKey;
    public String decryptionIV;

    /**
     * Passed to Volley as the initial timeout in milliseconds.
     */
    public int timeout;

    public WCFRequest(String url,
                      String action,
                      Map<String, String> postData,
                      boolean encryptRequestData,
                      String encryptionKey,
                      String encryptionIV,
                      boolean decryptResponseData,
                      String decryptionKey,
                      String decryptionIV,
                      int timeout,
                      WCFResponseHandler handler,
                      WCFErrorHandler errorHandler) {

        this.url = url;
        this.action = action;
        this.postData = postData;
        this.encryptRequestData = encryptRequestData;
        this.encryptionKey = encryptionKey;
        this.encryptionIV = encryptionIV;
        this.decryptResponseData = decryptResponseData;
        this.decryptionKey = decryptionKey;
        this.decryptionIV = decryptionIV;
        this.timeout = timeout;
        this.handler = handler;
        this.errorHandler = errorHandler;
    }

    public void send() {
        // Each value is AES-encrypted with the request key and IV and stored back as Base64 under
        // its own key.
        if (encryptRequestData && postData != null) {
            for (String k : postData.keySet()) {
                String originalValue = postData.get(k);
                String encryptedValue = EncryptionHelper.encryptAES128ToBase64String(originalValue, encryptionKey, encryptionIV);
                postData.put(k, encryptedValue);
            }
        }

        // A null map leaves the POST without a JSON body.
        JSONObject bundle = postData == null ? null : new JSONObject(postData);

        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url + "/" + action, bundle,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject json = null;

                        try {
                            // For action "Login" the result is read from "LoginResult"; if that
                            // field is missing, the JSONException goes to the outer catch.
                            String jsonStr = response.getString(action + "Result");
                            if (decryptResponseData) {
                                jsonStr = EncryptionHelper.decryptBase64AES128String(jsonStr, decryptionKey, decryptionIV);
                            }

                            // Without a response handler the result is dropped, and no callback
                            // runs, not even for a null result.
                            if (handler != null) {
                                if (jsonStr == null) {
                                    if (errorHandler != null) {
                                        errorHandler.handleException(new Exception("Result is null"));
                                    }
                                } else {
                                    try {
                                        json = new JSONObject(jsonStr);

                                        // A result object carrying a "Message" field is reported as an error
                                        if (json.get("Message") != null && errorHandler != null) {
                                            errorHandler.handleError(json.getString("Message"));
                                        } else {
                                            handler.didGetResponse(jsonStr);
                                        }

                                    } catch (JSONException e) {
                                        // Results that are not JSON objects, such as plain text or
                                        // arrays, are also delivered here as success.
                                        handler.didGetResponse(jsonStr);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            if (errorHandler != null) {
                                errorHandler.handleException(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorHandler != null) {
                    // A transport fault is no server message: it goes on as the exception.
                    errorHandler.handleException(error);
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(policy);
        // The request runs asynchronously on the app's shared queue, and the listeners above fire
        // later.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
