package net.dalvaza.showviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.dalvaza.showviewer.dto.SongDTO;
import net.dalvaza.showviewer.model.Model;
import net.dalvaza.showviewer.model.song.Song;
import net.dalvaza.showviewer.network.TcpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** What the app does on stage, run as the app joins itself: MainActivity in Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w840dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AppTest {
    /**
     * Null until launch runs; stop only tears down what was built.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by connect and by tests that start a server outside try-with-resources; stop closes it.
     */
    private ShowServerProcess server;

    /** Starts the app as a phone would, with the settings stored so far. */
    private void launch() {
        // MainActivity reads the stored preferences here, so tests commit theirs before calling.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
    }

    @After
    public void stop() throws Exception {
        // The finally block makes sure the server process is destroyed even when tearing down the
        // activity throws.
        try {
            if (controller != null) controller.pause().stop().destroy();
        } finally {
            if (server != null) server.close();
        }
        // The model is one per process: its network thread ends within its one-second sleep.
        Thread.sleep(1100);
    }

    /** Keeps the main looper going, as a phone would, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        // The condition is tried before any idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // A timeout fails with an AssertionError, which ShowServerProcess catches to destroy
            // its process.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Looper time and real time both advance by about 20 ms per round: the first runs
            // queued UI work, the second lets the network threads and the server process move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interruption fails the test instead.
                throw new AssertionError(e);
            }
        }
    }

    private View screen() {
        // The first child of the content frame is the view MainActivity set: a MaerchenBuch for
        // chart songs, a ScrollView for text songs, as the tests below expect.
        return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts that the chart view draws, in drawing order. */
    private List<ShadowCanvas.TextHistoryEvent> draw() {
        View view = screen();
        // A fresh canvas each call, so the recorded history holds this one draw only.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // This cast relies on the LEGACY graphics mode set on the class.
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i));
        return texts;
    }

    private List<String> chart() {
        return draw().stream().map(event -> event.text).collect(Collectors.toList());
    }

    /** The header's bar (4 digits) and beat (2 digits), grey pad zeros included. */
    private String transport() {
        // The header is drawn last: transport on one baseline, then song name, next text, delta.
        List<ShadowCanvas.TextHistoryEvent> texts = draw();
        // Index of the song name, the third text from the end; the text before it is the last one
        // on the transport baseline, whose y is taken as that baseline.
        int i = texts.size() - 3;
        float baseline = texts.get(i - 1).y;
        StringBuilder transport = new StringBuilder();
        while (--i >= 0 && texts.get(i).y == baseline) transport.insert(0, texts.get(i).text);
        // On the start screen the run is 0,0,0,1,0,1,0,4/4,120.000, joined as "00010104/4120.000",
        // and the first six characters give "000101".
        return transport.substring(0, 6);
    }

    /** Starts the stand-in, gives it the commands, then starts the app, which connects to it. */
    private void connect(String... commands) throws Exception {
        // Commands go in before the app starts, so its first song and state lines already carry
        // them.
        server = new ShowServerProcess();
        for (String command : commands) server.command(command);
        launch();
        // One info line means the app has connected and reported itself.
        await(() -> server.count("info ") == 1);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String info(String name) {
        // The prefix ends at the name's closing quote, so count matches the line whatever fields
        // follow the name.
        return "info {\"version\":\"" + TcpClient.VERSION + "\",\"name\":\"" + name + "\"";
    }

    @Test
    public void startShowsTheChartNotConnected() {
        launch();
        assertTrue(screen() instanceof MaerchenBuch);
        // The activity keeps the screen on.
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Bar 0001, beat 01, 04/4, tempo, song name, next text, clock delta: grey pad zeros apart.
        assertEquals(List.of("0", "0", "0", "1", "0", "1", "0", "4/4", "120.000", "Not Connected ...", "-", "0 ms"),
                chart());
    }

    @Test
    public void discoveryConnectsTellsTheNameAndLosesTheServer() throws Exception {
        prefs().edit().putString(MainActivity.PREF_KEY_NAME, "Stage Left").commit();
        launch();
        // No host is stored, so this connection has to come from discovery; the server starts only
        // after the app.
        try (ShowServerProcess server = new ShowServerProcess("stubs/server/chart-song.json")) {
            await(() -> server.count(info("Stage Left")) == 1);
            await(() -> chart().contains("Example Chart"));
        }
        // Once the server is closed, the header falls back to "Not Connected ...".
        await(() -> chart().contains("Not Connected ..."));
        // Discovery resumes: a server that comes back is found again.
        try (ShowServerProcess server = new ShowServerProcess()) {
            await(() -> server.count(info("Stage Left")) == 1);
        }
        await(() -> chart().contains("Not Connected ..."));
    }

    @Test
    public void fixedHostIsRetriedUntilItAnswers() throws Exception {
        prefs().edit().putString(MainActivity.PREF_KEY_HOST, "127.0.0.1").commit();
        launch();
        // The app runs 1.5 s with nothing listening, so its first attempts fail before the server
        // appears.
        Thread.sleep(1500);
        server = new ShowServerProcess("stubs/server/chart-song.json");
        await(() -> server.count("info ") == 1 && chart().contains("Example Chart"));
        // A new host while connected: the model reconnects there. The old connection's reader may
        // still report its end after that and make the model connect once more.
        prefs().edit().putString(MainActivity.PREF_KEY_HOST, "localhost").commit();
        await(() -> server.count("info ") >= 2 && chart().contains("Example Chart"));
    }

    @Test
    public void stopEndsTheNetworkAndStartResumesIt() throws Exception {
        connect("song stubs/server/chart-song.json");
        await(() -> chart().contains("Example Chart"));
        // Stopping the activity ends the connection; the song leaves the chart once it does.
        controller.pause().stop();
        await(() -> !chart().contains("Intro"));
        // 2.5 s with still one info line shows that nothing reconnects while stopped.
        Thread.sleep(2500);
        assertEquals(1, server.count("info "));
        controller.restart().resume();
        await(() -> server.count("info ") == 2 && chart().contains("Example Chart"));
        // After resuming, exactly one more connection is made, and it stays the only one.
        Thread.sleep(2500);
        assertEquals(2, server.count("info "));
    }

    @Test
    public void headerTouchOpensTheSettingsWhoseChangesReachTheApp() throws Exception {
        connect("song stubs/server/chart-song.json");
        await(() -> chart().contains("Am"));
        // A touch at x 300, y 10 falls in the header; Robolectric records the started intent
        // instead of launching it, so the test builds SettingsActivity from that intent.
        screen().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The main activity is paused and stopped, as it would be with the settings in front.
        controller.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.get().getSupportFragmentManager().findFragmentById(R.id.settings);
        for (String key : List.of("display", "sheet", "german", "size", "split", "host", "adjust", "name")) {
            assertTrue(key, screen.findPreference(key).isShown());
        }
        assertEquals("both", ((ListPreference) screen.findPreference("display")).getValue());
        ((ListPreference) screen.findPreference("display")).setValue("lyrics");
        ((EditTextPreference) screen.findPreference("name")).setText("Renamed");
        // Back in the main activity, the new name is reported on a new info line and the lyrics
        // display drops the chords.
        settings.pause().stop().destroy();
        controller.restart().resume();
        await(() -> server.count(info("Renamed")) == 1 && chart().contains("Here comes the first line"));
        assertFalse(chart().contains("Am"));
    }

    @Test
    public void songBecomesTheChartOfTheChosenSheet() throws Exception {
        prefs().edit().putString(MainActivity.PREF_KEY_SHEET, "trumpet").putBoolean(MainActivity.PREF_KEY_GERMAN, true).commit();
        connect("song stubs/server/chart-song.json");
        await(() -> chart().contains("Example Chart"));
        // Parts, the default chords moved up two semitones (German Hm), lyrics, comments.
        assertTrue(chart().toString(), chart().containsAll(List.of("Intro", "Verse", "D", "Hm", "Gmaj7", "A7", "A/C♯",
                "Here comes the first line", "Count in: 1 bar")));
    }

    @Test
    public void sheetSongShowsItsTextAndAChartSongSwitchesBack() throws Exception {
        connect("song stubs/server/text-song.json");
        // A text song replaces the chart view with a ScrollView.
        await(() -> screen() instanceof ScrollView);
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) screen()).getChildAt(0)).getChildAt(0);
        await(() -> text.getText().toString().startsWith("Verse 1\nC "));
        // Double asterisks are gone while single ones stay in the text.
        assertFalse(text.getText().toString().contains("**"));
        assertTrue(text.getText().toString().contains("just *text*"));
        server.command("song stubs/server/chart-song.json");
        await(() -> screen() instanceof MaerchenBuch && chart().contains("Example Chart"));
    }

    @Test
    public void transportFollowsTheServer() throws Exception {
        connect("song stubs/server/chart-song.json");
        await(() -> chart().contains("Example Chart"));
        // A fresh connection shows bar 1, beat 1.
        assertEquals("000101", transport());
        server.command("play");
        // Once playing, time moves the position into bar 2.
        await(() -> transport().startsWith("0002"));
        server.command("stop 3");
        // A stop with a bar number puts the header on that bar at beat 1.
        await(() -> transport().equals("000301"));
        server.command("next Encore");
        await(() -> chart().contains("Encore"));
        // The header shows the current bar's meter and tempo.
        server.command("stop 29");
        await(() -> chart().containsAll(List.of("6/8", "90.000")));
    }

    @Test
    public void slowTempoIsPaddedDigitByDigit() throws Exception {
        launch();
        // The song goes straight into the Model singleton without a server and is cleared right
        // after drawing, so later draws do not show it.
        Model.getInstance().setSong(new Song(new ObjectMapper().readValue("{\"name\":\"Slow\",\"tempo\":5,"
                + "\"beatsPerBar\":4,\"division\":4,\"parts\":[],\"chords\":[],\"lyrics\":[]}", SongDTO.class)));
        List<ShadowCanvas.TextHistoryEvent> header = draw();
        Model.getInstance().setSong(null);
        // In the start screen the tempo is text 8; here 8 and 9 are pad texts drawn left of
        // "5.000", each further right.
        assertEquals("5.000", header.get(10).text);
        assertTrue(header.get(8).x < header.get(9).x && header.get(9).x < header.get(10).x);
    }

    @Test
    public void clockDeltaComesFromTheServerAndAdjustMovesThePosition() throws Exception {
        prefs().edit().putString(MainActivity.PREF_KEY_ADJUST, "3000").commit();
        // The clock offset is set first, so every time answer runs 5 s ahead.
        connect("clock 5000", "song stubs/server/chart-song.json");
        // The stand-in's clock runs 5 s ahead: the delta is that, give or take the trip's uneven halves.
        await(() -> chart().contains("Example Chart") && chart().get(chart().size() - 1).matches("(49[5-9]|50[0-4])\\d ms"));
        server.command("play");
        await(() -> !transport().equals("000101"));
        // Three seconds ahead is a bar and a half at 120: bar 2, beat 3, a second from either edge of bar 2.
        assertTrue(transport(), transport().startsWith("0002"));
    }
}
