package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import modals.DBConnection;
import modals.LocalSettings;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void settingsAreSharedAndSurviveAReload() {
        Context context = RuntimeEnvironment.getApplication();
        AppController controller = AppController.getInstance();
        LocalSettings settings = controller.getSettings(context);
        assertSame(settings, controller.getSettings(context));

        DBConnection connection = new DBConnection();
        connection.setServer("127.0.0.1");
        settings.getDbConnectionsArray().add(connection);
        settings.setSelectedDBConnection(connection);
        settings.webServiceURL = "http://127.0.0.1:8090/OceanService.svc";
        settings.imageUploadQuality = 2;
        assertTrue(settings.write(context));

        controller.setSettings(null);
        LocalSettings reloaded = controller.getSettings(context);
        assertNotSame(settings, reloaded);
        assertEquals("http://127.0.0.1:8090/OceanService.svc", reloaded.webServiceURL);
        assertEquals(2, reloaded.imageUploadQuality);
        assertEquals("127.0.0.1", reloaded.getSelectedDBConnection().getServer());
        assertEquals(1, reloaded.getDbConnectionsArray().size());
    }

    @Test
    public void imagesAreCachedInOneFolder() {
        Context context = RuntimeEnvironment.getApplication();
        AppController controller = AppController.getInstance();
        assertEquals(controller.getImagesPath(context), controller.getImagePath("1001.jpg", context).getParentFile());
        assertTrue(controller.getImagesPath(context).isDirectory());
    }
}
