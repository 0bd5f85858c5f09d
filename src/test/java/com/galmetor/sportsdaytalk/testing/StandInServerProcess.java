/*
 * Runs the StandInServer source file as a child java process on port 8080, unless something
 * already accepts connections there, and stops it when asked or when the JVM exits. ensureRunning
 * and stop are synchronized on the class, so a start and a stop never interleave.
 */
package com.galmetor.sportsdaytalk.testing;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the stand-in server of stubs/server on the port the config names, once per JVM. */
public final class StandInServerProcess {
    public static final int PORT = 8080;
    private static Process process;

    private StandInServerProcess() {
    }

    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (isUp()) {
            return;
        }
        // Uses the running JVM's own java launcher, which runs the single source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in-server.log"))
                .start();
        // Each start adds one more hook; stop does nothing once the process is gone, so extra
        // hooks are harmless.
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServerProcess::stop));
        // Waits up to 300 times 100 ms, about 30 seconds, then returns whether or not the port
        // answered.
        for (int i = 0; i < 300 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    /** Stops the server this JVM started (a test of the error paths uses it). */
    public static synchronized void stop() {
        // Only a process this class started is stopped; a server that was already up is left
        // running.
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /**
     * Any successful TCP connect to the port counts as up, whichever process answers.
     */
    private static boolean isUp() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
