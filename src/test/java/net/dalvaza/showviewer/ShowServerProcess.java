/*
 * Starts stubs/server/ShowServer.java as a child java process, with a daemon thread copying each
 * output line into output. The constructor returns only after the server prints "listening on
 * 55010". command writes a line to the server's standard input and waits for its "ok" echo. count
 * counts output lines by prefix, and close destroys the process and waits for its exit.
 */
package net.dalvaza.showviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs the show server stand-in (stubs/server) as README does, in this JVM's network namespace. */
class ShowServerProcess implements AutoCloseable {
    /**
     * Copy-on-write, since the reader thread appends while test threads stream the list.
     */
    final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;
    private final Writer commands;

    ShowServerProcess(String... args) throws IOException {
        List<String> command = new java.util.ArrayList<>(List.of(
                ProcessHandle.current().info().command().orElse("java"), "stubs/server/ShowServer.java"));
        command.addAll(List.of(args));
        // Standard error joins standard output, so stack traces also land in output.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        commands = process.outputWriter(StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line; (line = out.readLine()) != null; ) output.add(line);
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            AppTest.await(() -> output.contains("listening on 55010"));
        } catch (AssertionError e) {
            // The process is destroyed on a timeout so it does not hold the ports, then the
            // failure goes on.
            process.destroy();
            throw e;
        }
    }

    void command(String line) throws IOException {
        commands.write(line + "\n");
        commands.flush();
        // contains matches whole lines, so repeating an identical command returns as soon as it is
        // written, on the earlier echo.
        AppTest.await(() -> output.contains("ok " + line));
    }

    long count(String prefix) {
        return output.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
