/*
 * Keeps one line-based TCP session with the show server. start connects and then spawns a reader
 * thread, whose run loop reads lines and hands song, state and time commands to the model or the
 * callback. Outgoing messages are written as a command word, a space, JSON and a newline. A time
 * request and the server's reply estimate the clock offset kept in timeDelta. start must succeed
 * before time or info can send anything.
 */
package net.dalvaza.showviewer.network;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.dalvaza.showviewer.dto.ClientInfoDTO;
import net.dalvaza.showviewer.dto.SongDTO;
import net.dalvaza.showviewer.dto.StateDTO;
import net.dalvaza.showviewer.dto.TimeDTO;
import net.dalvaza.showviewer.model.Model;
import net.dalvaza.showviewer.model.TimeDelta;
import net.dalvaza.showviewer.model.song.Song;
import net.dalvaza.showviewer.util.DateUtil;
import net.dalvaza.showviewer.util.Log;

public class TcpClient implements Runnable {
	public static final String TAG = "ShowDroid:TCP";

	public static final String VERSION = "1.0.12";
	/**
	 * Volatile because shutdown and parse clear it while the reader thread polls it.
	 */
	private volatile boolean run = true;
	private TcpCallback callback;
	private Socket socket;
	private final ObjectMapper mapper = new ObjectMapper();
	private BufferedReader reader;
	private OutputStream out;
    private final TimeDelta timeDelta = new TimeDelta();

	/**
	 * Connects with no timeout, so this blocks until the connection succeeds or fails; on failure
	 * it only logs, and neither connected nor the reader thread happens.
	 */
	public void start(TcpCallback callback, String serverIp) {
		this.callback = callback;
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(serverIp, 55010));
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = socket.getOutputStream();
		} catch (IOException e) {
			Log.w(TAG, "Failed to setup socket: " + e);
			return;
		}
		callback.connected();
		run = true;
		Thread t = new Thread(this, "TcpClient");
		t.start();
	}

	/**
	 * Closing the socket makes a blocked readLine throw, so run can still report disconnected
	 * after shutdown.
	 */
	public void shutdown() {
		run = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close socket: " + e, e);
			}
		}
	}

	/**
	 * Sends the local time t0 in seconds, plus the current offset converted from milliseconds to
	 * seconds; the server's reply is handled by the time branch in parse.
	 */
	public void time() {
		TimeDTO dto = new TimeDTO();
		dto.t0 = DateUtil.timeIntervalNow();
        dto.currentDelta = timeDelta.getDelta() / 1000.0;
		try {
			String message = mapper.writeValueAsString(dto);
            send("time", message);
		} catch (IOException e) {
			Log.e(TAG, "Failed to send time message: " + e, e);
			callback.disconnected();
		}
	}

	public void info() {
		ClientInfoDTO dto = new ClientInfoDTO();
		dto.osName = "Android";
		dto.osVersion = Build.VERSION.RELEASE;
		dto.model = Build.BRAND + " " + Build.DEVICE;
		dto.version = VERSION;
		dto.name = Model.getInstance().getViewerName();
		try {
			String message = mapper.writeValueAsString(dto);
			send("info", message);
		} catch (IOException e) {
			Log.e(TAG, "Failed to send info message: " + e, e);
		}
	}

	/**
	 * Frames one message as command, space, JSON and newline, matching how run reads one line per
	 * message.
	 */
	private void send(String command, String message) throws IOException {
		message = command + " " + message + "\n";
		byte[] rawMessage = message.getBytes(StandardCharsets.UTF_8);
		out.write(rawMessage);
	}

	public void run() {
		while (run) {
			try {
				String message = reader.readLine();
				parse(message);
			} catch (IOException e) {
				Log.e(TAG, "Failed to read message: " + e);
				run = false;
				callback.disconnected();
			}
		}
		Log.i(TAG, "Exiting run loop.");
	}

	private void parse(String message) throws IOException {
		// readLine returns null at end of stream, which means the server closed the connection.
		if (message == null) {
			run = false;
			callback.disconnected();
			return;
		}
		int idx = message.indexOf(" ");
		String command = message.substring(0, idx);
		// The payload keeps the leading space, which the JSON parser skips as whitespace.
		String payload = message.substring(idx);
		if ("song".equalsIgnoreCase(command)) {
			SongDTO song = mapper.readValue(payload, SongDTO.class);
			Log.i(TAG, "Song: " + song.id);
			Model model = Model.getInstance();
			Song s = new Song(song);
			// The activity switches view before the model gets the song, and sheet text is set
			// only for sheet songs.
			model.mainActivity.view(s.isSheet());
			if (s.isSheet()) {
				model.mainActivity.setSheetText(s.getSheet());
			}
			model.setSong(s);
		} else if ("state".equalsIgnoreCase(command)) {
            Log.d(TAG, "State: " + payload);
			StateDTO state = mapper.readValue(payload, StateDTO.class);
            callback.state(state.isPlaying, DateUtil.toMillis(state.startDate), DateUtil.toMillis(state.stopDate), state.currentBar, state.countInBars, state.next);
		} else if ("time".equalsIgnoreCase(command)) {
            TimeDTO time = mapper.readValue(payload, TimeDTO.class);
			// Example: t0 100.0, server t1 105.3 and t3 100.2 give trip 0.1 and delta 5.2 s, which
			// is stored as 5200 ms together with the one-way trip time.
			double t3 = DateUtil.timeIntervalNow();
			double trip = (t3 - time.t0) / 2.;
            double delta = time.t1 - time.t0 - trip;
            timeDelta.put((long) (1000.0 * delta), trip);
			Model.getInstance().maerchenBuch.invalidate();
		}
	}

	/**
	 * Milliseconds, in the same unit parse stores.
	 */
	public long getTimeDelta() {
		return timeDelta.getDelta();
	}
}
