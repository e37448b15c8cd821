/*
 * Receives Firebase Cloud Messaging events for the app: a data message whose category is 13 makes
 * ActivationManager fetch the client configuration, and each newly issued token is passed on
 * through ActivationManager. The service is its own handler for both calls, and each outcome is
 * shown to the user as a short toast.
 */
package tools;

import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.activation.ActivationManager;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
        implements ActivationManager.GetClientConfigHandler, ActivationManager.UpdateDeviceTokenHandler
{
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Messages without a data payload are ignored.
        if (remoteMessage.getData().size() > 0) {
            final Map<String, String> notification = remoteMessage.getData();
            // A missing category counts as 0; a value that is not an integer throws
            // NumberFormatException out of this method.
            final int notificationCategory = Integer.parseInt(notification.containsKey("category") ? notification.get("category") : "0");
            if (notificationCategory == 13) {
                new ActivationManager(this).getClientConfig(true, this);
            }
        }
    }

    @Override
    public void didGetClientConfig()
    {
        Toast.makeText(this, R.string.client_config_saved_successfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void didFailToGetClientConfig(String error) {
        Toast.makeText(this, R.string.failed_to_get_client_config,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoClientConfigFound() 
    {
        Toast.makeText(this, R.string.no_client_config_found,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        new ActivationManager(this).updateDeviceToken(token, this);
    }

    @Override
    public void didUpdateDeviceToken(String token)
    {
        Toast.makeText(this, R.string.updated_device_token_successfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failedToUpdateDeviceToken(String error)
    {
        Toast.makeText(this, R.string.failed_to_update_device_token, Toast.LENGTH_SHORT).show();
    }
}
