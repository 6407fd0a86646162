/*
 * Singleton that tracks the link to a server and the playback state of the current song, and
 * answers the view's queries with fixed defaults while no song is loaded. start() creates the TCP
 * client and either begins UDP discovery, when no host is set, or connects to the host. A
 * background thread then wakes every second to call client.time() while connected, or otherwise to
 * ping UDP or retry the host. Network callbacks set the connection flag, clear the song on
 * disconnect and store server state; disconnects, state updates and errors ask maerchenBuch, if
 * set, to redraw.
 */
package net.dalvaza.showviewer.model;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

import net.dalvaza.showviewer.MaerchenBuch;
import net.dalvaza.showviewer.MainActivity;
import net.dalvaza.showviewer.model.song.Bar;
import net.dalvaza.showviewer.model.song.Chord;
import net.dalvaza.showviewer.model.song.Comment;
import net.dalvaza.showviewer.model.song.LyricsFragment;
import net.dalvaza.showviewer.model.song.Part;
import net.dalvaza.showviewer.model.song.Position;
import net.dalvaza.showviewer.model.song.Song;
import net.dalvaza.showviewer.network.TcpCallback;
import net.dalvaza.showviewer.network.TcpClient;
import net.dalvaza.showviewer.network.UDP;
import net.dalvaza.showviewer.network.UdpCallback;
import net.dalvaza.showviewer.util.Log;

public class Model implements Runnable, UdpCallback, TcpCallback {
    public static final String TAG = "ShowDroid:Model";

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance() as the
     * only way in.
     */
    private static final Model model = new Model();

    private boolean connected = false;
    private String host = "";
    private boolean run = false;
    public MainActivity mainActivity;
    public MaerchenBuch maerchenBuch;
    /**
     * Set by setAdjust and applied in getTimeDelta, but not in getTimeDeltaRaw.
     */
    private long adjust = 0;
    private String viewerName = Build.USER;

    private UDP udp;
    private TcpClient client;
    private Song song = null;
    private boolean playing = false;
    private long startTime = 0;
    private long stopTime = 0;
    private int currentBar = 1;
    private int countInBars = 0;
    private String next = "-";

    /**
     * Shared empty results returned while no song is loaded, so a caller that added to one would
     * change every later no-song result.
     */
    private final ArrayList<LyricsFragment> emptyLyrics = new ArrayList<>();
    private final ArrayList<Chord> emptyChords = new ArrayList<>();
    private final ArrayList<Comment> emptyComments = new ArrayList<>();
    private final ArrayList<Part> emptyParts = new ArrayList<>();
    private final ArrayList<Bar> emptyBars = new ArrayList<>();

    private Model() {
    }

    public static Model getInstance() {
        return model;
    }

    public void start() {
        // A new client is made on each start, so start() must run before stop() or
        // getTimeDeltaRaw(), which use it unconditionally.
        client = new TcpClient();

        // With no host, discovery's server() callback starts the client later; with a host, the
        // client connects straight away.
        if (host.isEmpty()) {
            udp = new UDP(this);
        } else {
            client.start(this, host);
        }
        run = true;
        Thread thread = new Thread(this, "Network Manager");
        thread.start();
    }

    public void stop() {
        run = false;

        // The client is shut down even while its connection attempt is pending, UDP only while
        // unconnected; connected is cleared afterwards so the next start begins unconnected.
        client.shutdown();
        if (!connected && udp != null) {
            udp.stop();
        }
        connected = false;
    }


    @Override
    public void run() {
        while (run) {
            if (connected) {
                // One client.time() call per pass, so about once a second while connected.
                client.time();
            } else {
                if (host.isEmpty()) {
                    try {
                        udp.ping();
                    } catch (IOException e) {
                        Log.e(TAG, "UDP ping failed: " + e.toString());
                    }
                }
                else {
                    // On each unconnected pass with a fixed host, the client is discarded and a
                    // fresh attempt begins, so retries come about a second apart.
                    client.shutdown();
                    client = new TcpClient();
                    client.start(this, host);
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }


    @Override
    public void server(InetAddress address) {
        var hostAddress = address.getHostAddress();
        Log.i(TAG, "Found ShowRunner server at: " + hostAddress);

        // The discovered address goes to the client made in start(), and the host field stays
        // empty, so a later disconnect restarts discovery.
        client.start(this, hostAddress);
    }

    @Override
    public void connected() {
        // Sets the flag the run loop reads, which ends pings and retries, and stops discovery
        // before calling client.info().
        connected = true;
        if (udp != null) {
            udp.stop();
        }
        client.info();
    }

    @Override
    public void disconnected() {
        client.shutdown();
        connected = false;
        // Clearing the song makes every song getter fall back to its default and makes getSongName
        // return "Not Connected ...".
        song = null;
        if (host.isEmpty() && run) {
            // Discovery restarts only in auto mode and while the network runs, not after stop();
            // with a fixed host the run loop reconnects by itself.
            udp = new UDP(this);
            if (!run) {
                // stop() came while the listener was being set up.
                udp.stop();
            }
        }
        if (maerchenBuch != null) {
            maerchenBuch.invalidate();
        }
    }

    @Override
    public void state(boolean playing, long startTime, long stopTime, int currentBar, int countInBars, String next) {
        // All six values are replaced together on each server update, and a redraw is then
        // requested.
        this.playing = playing;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.currentBar = currentBar;
        this.countInBars = countInBars;
        this.next = next;

        if (maerchenBuch != null) {
            maerchenBuch.invalidate();
        }
    }

    public Song getSong() {
        return song;
    }

    public String getSongName() {
        return song != null ? song.getName() : "Not Connected ...";
    }

    public long getTimeDelta() {
        // The adjust is added only while connected, and the delta is 0 otherwise. Example: a
        // client delta of 150 with an adjust of -30 gives 120.
        return connected ? client.getTimeDelta() + adjust : 0;
    }

    public long getTimeDeltaRaw() {
        // Skips both the adjust and the connection check.
        return client.getTimeDelta();
    }


    public boolean isPlaying() {
        return playing;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getCurrentBar() {
        return currentBar;
    }

    public int getCountInBars() {
        return countInBars;
    }

    public String getNext() {
        // While unconnected this is always "-", so a message stored by setError shows only while
        // connected.
        return connected ? next : "-";
    }

    public String host() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;

        // An empty host, or an unconnected state, changes nothing here; while unconnected, the run
        // loop picks up a non-empty host on its next pass.
        if (!host.isEmpty() && connected) {
            client.shutdown();
            client.start(this, host);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public float getTimePlayed() {
        if (playing) {
            // Elapsed local time plus the delta, in seconds. Example: now minus startTime of 5000
            // with a delta of -200 gives 4.8; a negative result, such as before startTime, is
            // clamped to 0.
            var timePlayed = (float) (((System.currentTimeMillis() - this.startTime) + getTimeDelta()) / 1000.0);
            return timePlayed < 0 ? 0 : timePlayed;
        } else {
            // When stopped, the time comes from the song for the current bar, or is 0 with no
            // song.
            return song == null ? 0 : song.timePlayed(currentBar);
        }
    }

    public Position getPosition() {
        if (song == null) {
            // Default position for the no-song case, built as a fresh object on each call.
            return new Position(1, 1, 1);
        }
        return song.position(getTimePlayed());
    }

    public Collection<LyricsFragment> getLyrics() {
        if (song == null) {
            return emptyLyrics;
        }
        return song.getLyrics();
    }

    public Collection<Part> getParts() {
        if (song == null) {
            return emptyParts;
        }
        return song.getParts();
    }

    public float barsPlayed() {
        if (song == null) {
            return 0;
        }
        return song.barsPlayed(getTimePlayed());
    }

    public Collection<Comment> getComments() {
        if (song == null) {
            return emptyComments;
        }
        return song.getComments();
    }

    public int getBeats(int bar) {
        if (song == null) {
            return 4;
        }
        return song.getBeats(bar);
    }

    public int getDivision(int bar) {
        if (song == null) {
            return 4;
        }
        return song.getDivision(bar);
    }

    public float getTempo(int bar) {
        if (song == null) {
            return 120;
        }
        return song.getTempo(bar);
    }

    public Collection<Bar> getBars() {
        if (song == null) {
            return emptyBars;
        }
        return song.getBars();
    }

    public float getMaxBeatRel() {
        if (song == null) {
            return 1;
        }
        return song.getMaxBeatRel();
    }

    public Bar getBar(int bar) {
        if (song == null) {
            return new Bar(4, 4, 120, false);

        }
        // Bars are 1-based, so with 8 bars, bar 0 or bar 9 gets the same default bar as the
        // no-song case.
        if (bar < 1 || bar > song.getBars().size()) {
            return new Bar(4, 4, 120, false);
        }

        return song.getBar(bar);
    }

    public Collection<Chord> getChords(String section) {
        if (song == null) {
            return emptyChords;
        }
        return song.getChords(section);
    }

    public void setError(String error, IOException e) {
        // Example: "Timeout" with a null exception becomes "Timeout - ", and the text stays in
        // next until the next state update.
        next = error + " - " + (e != null ? e.toString() : "");
        if (maerchenBuch != null) {
            maerchenBuch.invalidate();
        }
    }

    public void setAdjust(long adjust) {
        this.adjust = adjust;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public String getViewerName() {
        return viewerName;
    }
}
