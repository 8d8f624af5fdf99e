package com.privanix.aska;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts what the pay service talks to in its tests, unless it already answers: the pay-platform stand-in
 * (stubs/, port 18090) and the admin service jar (port 18081, database aska_test). Both end with the test JVM.
 */
final class PayTestNeighbours {

    /** wx.api-key of aska-common.yml: the stand-in signs payment results with it */
    static final String API_KEY = "8f2a6c1e0b9d4e7f3a5c8b1d2e4f6a7c";

    private static final List<Process> STARTED = new ArrayList<>();

    static synchronized void start() throws Exception {
        String java = ProcessHandle.current().info().command().orElse("java");
        launch(18090, "stub", java, "../stubs/PayPlatformStub.java", API_KEY, "18090");
        File adminJar = new File("../002_admin/target/aska-admin-1.0.0.jar");
        if (!adminJar.exists()) {
            throw new IllegalStateException("build the admin service first: mvn -B verify builds it before these tests");
        }
        launch(18081, "admin", java, "-jar", adminJar.getPath(), "--server.port=18081",
                "--spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/aska_test?createDatabaseIfNotExist=true");
        await(18090);
        await(18081);
    }

    private static void launch(int port, String name, String... command) throws IOException {
        if (open(port)) {
            return;
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + name + ".log")).start();
        STARTED.add(process);
        if (STARTED.size() == 1) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> STARTED.forEach(Process::destroy)));
        }
    }

    private static void await(int port) throws InterruptedException {
        for (int i = 0; i < 240 && !open(port); i++) {
            Thread.sleep(500);
        }
        if (!open(port)) {
            throw new IllegalStateException("nothing answers on port " + port + ", see target/*.log");
        }
    }

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
