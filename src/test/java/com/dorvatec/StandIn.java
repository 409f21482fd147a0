package com.dorvatec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.DorvaTecServer;

/**
 * Runs the DorvaTec stand-in (stubs/DorvaTecServer.java) at the address the build sets, from a test
 * class's @BeforeClass, so that it answers the app's start too.
 */
public class StandIn {

    private static DorvaTecServer server;
    private static File received;

    public static void start(String appInfo) throws IOException {
        File dir = Files.createTempDirectory("dorvatec-stand-in").toFile();
        File appInfoFile = new File(dir, "appinfo.properties");
        Files.write(appInfoFile.toPath(), appInfo.getBytes(StandardCharsets.ISO_8859_1));
        received = new File(dir, "received");
        int port = URI.create(System.getProperty(DorvaTecHelper.LOCAL_SERVER_URL_PROPERTY)).getPort();
        server = new DorvaTecServer(port, received, appInfoFile);
    }

    public static void stop() {
        server.stop();
    }

    /**
     * @return The posts of that kind (incident, feedback) the stand-in kept, and forgets them
     */
    public static Properties[] takeReceived(String kind) throws IOException {
        File[] files = received.listFiles((dir, name) -> name.startsWith(kind));
        Properties[] posts = new Properties[files.length];
        for (int i = 0; i < files.length; i++) {
            posts[i] = load(files[i]);
            files[i].delete();
        }
        return posts;
    }

    public static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the services the app started, which Robolectric leaves to its host: one instance takes every start, as on a device
     */
    public static void runStartedServices() {
        ServiceController<DorvaTecService> service = Robolectric.buildService(DorvaTecService.class).create();
        Intent intent;
        for (int startId = 1; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; startId++) {
            service.withIntent(intent).startCommand(0, startId);
        }
    }
}
