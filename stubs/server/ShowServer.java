/*
 * Stand-in for the show server that commands the viewers on stage (the real one can't be had
 * here). Runs with `java ShowServer.java [SONG.json]`, no build and no dependencies.
 *
 * UDP 53532, group 224.0.0.251: answers each viewer's ping with the server's word, to the group.
 * TCP 55010, UTF-8 lines "COMMAND JSON": sends each viewer the current song and state, answers
 * "time" with the server's clock and prints each "info".
 * Commands on standard input: song FILE | play | stop [BAR] | next TEXT
 * | clock MS (runs its clock MS milliseconds ahead of this machine's, as on another machine)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is shared by the command loop on the main thread, the "udp" and "tcp" threads and
 * one "viewer" thread per connection.
 */
public class ShowServer {
    static final String GROUP = "224.0.0.251";
    static final int UDP_PORT = 53532;
    static final int TCP_PORT = 55010;
    /**
     * Takes the number after "t0" as text, so the answer can echo it unchanged.
     */
    static final Pattern T0 = Pattern.compile("\"t0\"\\s*:\\s*([-0-9.eE+]+)");

    /**
     * Copy-on-write, so broadcasts can iterate while viewer threads add and remove streams.
     */
    final List<OutputStream> viewers = new CopyOnWriteArrayList<>();
    String song;
    boolean playing;
    double startDate;
    double stopDate;
    int currentBar = 1;
    String next = "-";
    /**
     * Written by the command thread and read by now() on viewer threads.
     */
    static volatile long clockOffset;

    public static void main(String[] args) throws Exception {
        ShowServer server = new ShowServer();
        // A song given as argument goes through command, so it is also acknowledged with an "ok"
        // line.
        if (args.length > 0) server.command("song " + args[0]);
        // Sets stopDate to now; startDate stays 0.0 until the first play.
        server.state(false, 1);
        new Thread(server::discovery, "udp").start();
        new Thread(server::accept, "tcp").start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at the end of standard input, but the udp and tcp threads are not daemons,
        // so the process keeps serving until destroyed.
        for (String line; (line = in.readLine()) != null; ) {
            server.command(line.trim());
        }
    }

    /** Seconds since 2001-01-01 UTC, the protocol's clock. */
    static double now() {
        // The offset adds straight on: clock 5000 makes every answer 5.0 s larger.
        return (System.currentTimeMillis() + clockOffset - 978307200000L) / 1000.0;
    }

    void command(String line) throws IOException {
        // The limit of 2 keeps spaces in the argument, so "next Encore here" sets the whole text.
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "song":
                // Line breaks and the spaces around them become one space, so the song fits on one
                // protocol line.
                song = Files.readString(Path.of(arg)).replaceAll("\\s*[\\r\\n]\\s*", " ").trim();
                broadcast("song " + song);
                // A state line follows each song, so viewers place the new song.
                broadcast(stateLine());
                break;
            case "play":
                state(true, 1);
                break;
            case "stop":
                // A bar that is not a number throws NumberFormatException out of main and ends
                // command reading, while the server threads keep running.
                state(false, arg.isEmpty() ? 1 : Integer.parseInt(arg));
                break;
            case "next":
                next = arg;
                broadcast(stateLine());
                break;
            case "clock":
                // Nothing is sent; only later time answers and state lines carry the offset.
                clockOffset = Long.parseLong(arg);
                break;
            case "":
                // Blank lines get no "ok".
                return;
            default:
                // Unknown commands get no "ok", so ShowServerProcess.command waits for one until
                // it times out.
                System.out.println("unknown command: " + line);
                return;
        }
        // The trimmed line is echoed, which is what ShowServerProcess.command waits for.
        System.out.println("ok " + line);
    }

    void state(boolean playing, int bar) {
        this.playing = playing;
        // Only one of the two dates moves per call; the other keeps its last value.
        if (playing) startDate = now(); else stopDate = now();
        currentBar = bar;
        broadcast(stateLine());
    }

    String stateLine() {
        return "state {\"isPlaying\":" + playing + ",\"startDate\":" + startDate + ",\"stopDate\":" + stopDate
                + ",\"currentBar\":" + currentBar + ",\"countInBars\":0,\"next\":\"" + escape(next) + "\"}";
    }

    static String escape(String s) {
        // Backslashes are doubled first, so the ones added before quotes are not doubled again.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    void broadcast(String line) {
        for (OutputStream out : viewers) send(out, line);
    }

    void send(OutputStream out, String line) {
        try {
            // Locking on the stream keeps a broadcast and a time answer to the same viewer from
            // interleaving inside a line.
            synchronized (out) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // A viewer whose write fails leaves the list.
            viewers.remove(out);
        }
    }

    void discovery() {
        try (MulticastSocket socket = new MulticastSocket(UDP_PORT)) {
            InetAddress group = InetAddress.getByName(GROUP);
            socket.joinGroup(group);
            byte[] buf = new byte[256];
            byte[] answer = "showrunner".getBytes(StandardCharsets.UTF_8);
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String word = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // Any copy of its own answer that arrives here is ignored, since only the ping
                // word gets a reply.
                if ("showviewer".equals(word)) {
                    socket.send(new DatagramPacket(answer, answer.length, group, UDP_PORT));
                }
            }
        } catch (IOException e) {
            System.out.println("udp failed: " + e);
        }
    }

    void accept() {
        try (ServerSocket server = new ServerSocket(TCP_PORT)) {
            // ShowServerProcess waits for this line before it returns.
            System.out.println("listening on " + TCP_PORT);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "viewer").start();
            }
        } catch (IOException e) {
            System.out.println("tcp failed: " + e);
        }
    }

    void serve(Socket socket) {
        try (socket) {
            OutputStream out = socket.getOutputStream();
            // A new viewer gets the current song and state before it joins the broadcast list.
            if (song != null) send(out, "song " + song);
            send(out, stateLine());
            viewers.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("info ")) {
                    System.out.println(line);
                } else if (line.startsWith("time ")) {
                    Matcher t0 = T0.matcher(line);
                    // The answer pairs the viewer's t0 with the server clock as t1; a time line
                    // without t0 gets no answer.
                    if (t0.find()) send(out, "time {\"t0\":" + t0.group(1) + ",\"t1\":" + now() + "}");
                }
            }
            // Reached at the end of the stream; if reading fails instead, the stream leaves the
            // list on its next failed send.
            viewers.remove(out);
        } catch (IOException e) {
            System.out.println("viewer gone: " + e);
        }
    }
}
