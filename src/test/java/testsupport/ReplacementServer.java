/*
 * Runs a local Python server for one test class as a JUnit class rule, and stops it afterwards.
 * before settles the port, copies the images into a temporary folder, launches the script and
 * blocks until it reports that it is listening. after kills the process and removes the copy.
 * configure and images read state set by before, so call them only while the rule is active.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import modals.DBConnection;
import modals.LocalSettings;

import org.junit.rules.ExternalResource;

import tools.AppController;

/**
 * Use as {@code @ClassRule public static ReplacementServer server = new ReplacementServer();}: runs stubs/server/server.py
 * on a free port with a temp copy of its images; {@link #configure} points the app's settings at it, {@link #await} waits for Volley's answer.
 */
public class ReplacementServer extends ExternalResource {

    /**
     * Set in before and destroyed in after.
     */
    private Process process;
    private File images;
    /**
     * 0 means before picks a free port.
     */
    private int port;

    public ReplacementServer() {
    }

    /**
     * On a fixed port, e.g. 8090, where the licence server setting points.
     */
    public ReplacementServer(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Exception {
        if (port == 0) {
            // Binding to port 0 makes the OS choose a free port, which is read and then released
            // when the socket closes, so the script can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        // The server works on this copy, so images a test adds or removes never change
        // stubs/server/images.
        images = Files.createTempDirectory("server-images").toFile();
        for (File image : new File("stubs/server/images").listFiles()) {
            Files.copy(image.toPath(), new File(images, image.getName()).toPath());
        }
        // redirectErrorStream merges stderr into the output, so a startup error becomes the line
        // quoted in the exception below.
        process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port),
                "--images", images.getPath()).redirectErrorStream(true).start();
        // readLine blocks until the script prints its first line or exits, which gives null.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Listening")) {
            throw new IllegalStateException("The replacement server did not start: " + line);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            // The next class may need the same port.
            process.waitFor();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag and carries on with the cleanup.
            Thread.currentThread().interrupt();
        }
        // File.delete does not remove a non-empty directory, so the files go first.
        for (File image : images.listFiles()) {
            image.delete();
        }
        images.delete();
    }

    /**
     * The folder the server keeps its images in.
     */
    public File images() {
        return images;
    }

    /**
     * Points both service URLs at the server and selects its first database with its account.
     */
    public LocalSettings configure(Context context) {
        LocalSettings settings = AppController.getInstance().getSettings(context);
        settings.webServiceURL = "http://127.0.0.1:" + port + "/OceanService.svc";
        settings.imageServiceURL = "http://127.0.0.1:" + port + "/WebService.asmx";
        DBConnection connection = new DBConnection();
        connection.setServer("127.0.0.1");
        connection.setUsername("sa");
        connection.setPassword("Ocean#2024");
        connection.setDbName("OceanRetail");
        connection.setDbDescription("Ocean Retail");
        settings.setSelectedDBConnection(connection);
        return settings;
    }

    /**
     * Runs the main looper until the condition holds (Volley delivers there), failing after 15 s.
     */
    public static void await(BooleanSupplier condition) {
        // Each pass idles the main looper so queued Volley callbacks run, then sleeps 10 ms so the
        // network thread can progress.
        long end = System.currentTimeMillis() + 15000;
        // The condition is tested first, so one that already holds returns without idling the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No answer from the replacement server");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
