package com.synerio.android.gbg;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The replacement server (stubs/server) for the tests that need it. The build runs npm install for it
 * (generate-test-resources); start() runs it once per test JVM unless one already answers on its port,
 * and it is stopped when the JVM exits.
 */
public final class TestServer {

    public static final String URL = "http://localhost:8421/";
    private static Process process;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) return;
        if (process == null) {
            process = new ProcessBuilder("node", "stubs/server/server.js")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                    .start();
            Process started = process;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        }
        for (int i = 0; i < 200 && !answers(); i++) {
            if (!process.isAlive()) throw new IllegalStateException("stub server exited, see target/stub-server.log");
            Thread.sleep(100);
        }
        if (!answers()) throw new IllegalStateException("stub server does not answer on " + URL);
    }

    /** Restores the server's data to the state of stubs/server/data.json. */
    public static void reset() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + "test/reset").openConnection();
        connection.setRequestMethod("POST");
        if (connection.getResponseCode() != 200) throw new IOException("reset failed: " + connection.getResponseCode());
        connection.disconnect();
    }

    private static boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + "web/terms.html").openConnection();
            connection.setConnectTimeout(500);
            connection.setReadTimeout(1000);
            boolean ok = connection.getResponseCode() == 200;
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}
