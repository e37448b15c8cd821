/*
 * Wraps each licence call in a WCFRequest and turns the JSON answer into a callback on the
 * caller's handler interface. Every public method builds the common parameter map with params,
 * adds its own fields, and hands send a success handler and a Failure. send links the two, so an
 * answer that cannot be read takes the same failure path as a server or network error. State
 * answers go through StateResponse and other JSON answers through ObjectResponse, while
 * updateDeviceToken ignores the body. getActivationCodeExpirationDate and getClientConfig write
 * what they learn into LocalSettings before calling back.
 */
package com.bribevo.oceannet.activation;

import android.content.Context;
import android.provider.Settings;

import com.bribevo.oceannet.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import modals.LocalSettings;

import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.JSONHelper;
import velvaza.WCFErrorHandler;
import velvaza.WCFRequest;
import velvaza.WCFResponseHandler;

/**
 * Talks to the licence server (ActivationService.svc at the string resource activation_service_url)
 * through WCFRequest. Every call sends the activation key stored in the settings (activate sends the
 * key typed by the user), the device's ANDROID_ID and the application id. A state answer is
 * {"State": "&lt;ActivationState name&gt;"}; a refusal with a reason comes as {"Message": ...}.
 * The constructor only keeps the context, since ActivationActivity makes one before it is attached.
 */
public class ActivationManager {

    /**
     * valueOf matches each constant's name exactly against the State text of an answer, so
     * renaming a constant breaks parsing of that answer.
     */
    public enum ActivationState {
        successful,
        keyNotExist,
        keyIsExpired,
        keyIsAlreadyUsed,
        keyIsDisabled,
        keyIsNotValidForThisApp,
        invalidApplicationID,
        exceededActivationCountAllowed,
        failedDueToError
    }

    public interface CheckActivationHandler {
        void didGetCheckActivationResult(ActivationState state);

        void failedToCheckActivation();
    }

    public interface GetACExpirationDateHandler {
        void didGetACExpirationDate();

        void didFailToGetACExpirationDate(String errorMsg);
    }

    public interface UpdateClientConfigHandler {
        void didUpdateClientConfigWithResult(ActivationState state);

        void failedToUpdateClientConfig(String errorMsg);
    }

    public interface UpdateDeviceTokenHandler {
        void didUpdateDeviceToken(String deviceToken);

        void failedToUpdateDeviceToken(String errorMsg);
    }

    public interface DeactivationHandler {
        void didGetDeactivationResult(ActivationState state);

        void didFailToDeactivate(String errorMsg);
    }

    public interface ActivationHandler {
        void didGetActivationResult(ActivationState state);

        void didFailToActivate(String errorMessage);
    }

    public interface GetClientConfigHandler {
        void didGetClientConfig();

        void onNoClientConfigFound();

        void didFailToGetClientConfig(String errorMsg);
    }

    /**
     * One timeout value shared by every call made through send.
     */
    private static final int TIMEOUT = 30000;

    private final Context context;

    public ActivationManager(Context context) {
        this.context = context;
    }

    public void checkActivation(final CheckActivationHandler handler) {
        // Only the state is passed on and the failure text is dropped, so this handler cannot tell
        // a server refusal from a network error.
        send("CheckActivation", params(settings().activationKey), new StateResponse() {
            @Override
            void didGetState(ActivationState state) {
                handler.didGetCheckActivationResult(state);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToCheckActivation();
            }
        });
    }

    /**
     * Stores the expiration date (null when the answer has none) and whether the key is for life.
     */
    public void getActivationCodeExpirationDate(final GetACExpirationDateHandler handler) {
        send("GetActivationCodeExpirationDate", params(settings().activationKey), new ObjectResponse() {
            @Override
            void didGetObject(JSONObject json) throws ParseException {
                String date = JSONHelper.getString(json, "ExpirationDate");
                LocalSettings settings = settings();
                // An empty value and the literal text null both mean no expiration date. Any other
                // text must match yyyy-MM-dd HH:mm:ss exactly, or parse throws ParseException.
                // ObjectResponse then reports that as a failure, and the settings are never
                // written.
                settings.expirationDate = date.isEmpty() || date.equals("null") ? null
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date);
                settings.isLongLife = JSONHelper.getBoolean(json, "IsLongLife");
                // Settings are written before the handler runs, so the handler can read the new
                // values. The boolean result of write is ignored here, unlike in getClientConfig.
                settings.write(context);
                handler.didGetACExpirationDate();
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.didFailToGetACExpirationDate(error);
            }
        });
    }

    /**
     * Sends the local client config, so that it can be given back by getClientConfig.
     */
    public void updateClientConfig(final UpdateClientConfigHandler handler) {
        Map<String, String> params = params(settings().activationKey);
        // Null URLs go out as empty strings, so both keys are always present.
        putClientConfig(params);
        send("UpdateClientConfig", params, new StateResponse() {
            @Override
            void didGetState(ActivationState state) {
                handler.didUpdateClientConfigWithResult(state);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToUpdateClientConfig(error);
            }
        });
    }

    public void updateDeviceToken(final String deviceToken, final UpdateDeviceTokenHandler handler) {
        Map<String, String> params = params(settings().activationKey);
        params.put("deviceToken", deviceToken);
        // This is a plain response handler, so the body is never parsed and any answer counts as
        // success. The handler receives the token that was sent, not one from the server. Because
        // it is not an ObjectResponse, send links no Failure to it.
        send("UpdateDeviceToken", params, new WCFResponseHandler() {
            @Override
            public void didGetResponse(String jsonStr) {
                handler.didUpdateDeviceToken(deviceToken);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToUpdateDeviceToken(error);
            }
        });
    }

    /**
     * With shouldSaveLocalSettings the local client config goes along, to be kept by the server.
     */
    public void deactivate(boolean shouldSaveLocalSettings, final DeactivationHandler handler) {
        Map<String, String> params = params(settings().activationKey);
        // The flag is always sent as true or false text, but the URLs are added only when it is
        // true.
        params.put("saveLocalSettings", String.valueOf(shouldSaveLocalSettings));
        if (shouldSaveLocalSettings) {
            putClientConfig(params);
        }
        send("Deactivate", params, new StateResponse() {
            @Override
            void didGetState(ActivationState state) {
                handler.didGetDeactivationResult(state);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.didFailToDeactivate(error);
            }
        });
    }

    /**
     * key is "XXXX-XXXX-XXXX-XXXX"; the caller stores it when the state is successful.
     */
    public void activate(String key, final ActivationHandler handler) {
        // Unlike every other call, this one sends the key given as the argument, not the stored
        // one.
        send("Activate", params(key), new StateResponse() {
            @Override
            void didGetState(ActivationState state) {
                handler.didGetActivationResult(state);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.didFailToActivate(error);
            }
        });
    }

    /**
     * Stores the web service and images URLs of the answer and writes the settings; an answer
     * without a web service URL means the server keeps no config for this key. isRefresh is true
     * when the server asked for it (push message).
     */
    public void getClientConfig(boolean isRefresh, final GetClientConfigHandler handler) {
        Map<String, String> params = params(settings().activationKey);
        params.put("isRefresh", String.valueOf(isRefresh));
        send("GetClientConfig", params, new ObjectResponse() {
            @Override
            void didGetObject(JSONObject json) {
                String webServiceURL = JSONHelper.getString(json, "WebServiceURL");
                // An empty web service URL returns here without touching the settings, so any
                // earlier config stays as it was.
                if (webServiceURL.isEmpty()) {
                    handler.onNoClientConfigFound();
                    return;
                }
                LocalSettings settings = settings();
                settings.webServiceURL = webServiceURL;
                settings.imageServiceURL = JSONHelper.getString(json, "ImageServiceURL");
                // A failed write is reported as a failure with a null message, even though the
                // server answer was good.
                if (settings.write(context)) {
                    handler.didGetClientConfig();
                } else {
                    handler.didFailToGetClientConfig(null);
                }
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.didFailToGetClientConfig(error);
            }
        });
    }

    /**
     * Fetched again on every call rather than held in a field.
     */
    private LocalSettings settings() {
        return AppController.getInstance().getSettings(context);
    }

    private Map<String, String> params(String activationKey) {
        Map<String, String> params = new HashMap<>();
        // A null key is sent as an empty string, so the parameter is always present.
        params.put("activationKey", activationKey == null ? "" : activationKey);
        // The application id is the package name, so a build with another package name counts as
        // another application to the server.
        params.put("deviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("applicationID", context.getPackageName());
        return params;
    }

    private void putClientConfig(Map<String, String> params) {
        LocalSettings settings = settings();
        params.put("webServiceURL", settings.webServiceURL == null ? "" : settings.webServiceURL);
        params.put("imageServiceURL", settings.imageServiceURL == null ? "" : settings.imageServiceURL);
    }

    private void send(String action, Map<String, String> params, WCFResponseHandler handler, Failure failure) {
        // Only ObjectResponse handlers parse the body, so only they need the failure to report a
        // JSONException, ParseException or unknown state.
        if (handler instanceof ObjectResponse) {
            ((ObjectResponse) handler).failure = failure;
        }
        // The unnamed false and null arguments are the same for every call. Only the URL, action,
        // parameters, timeout and the two handlers differ.
        new WCFRequest(context.getString(R.string.activation_service_url), action, params,
                false, null, null, false, null, null, TIMEOUT, handler, failure).send();
    }

    /**
     * Reports server messages, network errors and unreadable answers alike.
     */
    private abstract static class Failure implements WCFErrorHandler {
        abstract void failed(String error);

        @Override
        public void handleError(String error) {
            failed(error);
        }

        @Override
        public void handleException(Exception exception) {
            // Exceptions reach the caller as their message text, which may be null for some
            // exception types.
            failed(exception.getMessage());
        }
    }

    private abstract static class ObjectResponse implements WCFResponseHandler {
        /**
         * Set by send before the request goes out. An ObjectResponse used without send would have
         * no failure to report to.
         */
        Failure failure;

        abstract void didGetObject(JSONObject json) throws JSONException, ParseException;

        @Override
        public void didGetResponse(String jsonStr) {
            try {
                didGetObject(new JSONObject(jsonStr));
            } catch (JSONException | ParseException | IllegalArgumentException e) {
                failure.handleException(e);
            }
        }
    }

    /**
     * An unknown state name is an unreadable answer.
     */
    private abstract static class StateResponse extends ObjectResponse {
        abstract void didGetState(ActivationState state);

        @Override
        void didGetObject(JSONObject json) throws JSONException {
            // getString throws JSONException when State is absent, so a missing state and an
            // unknown state both reach the failure handler.
            didGetState(ActivationState.valueOf(json.getString("State")));
        }
    }
}
