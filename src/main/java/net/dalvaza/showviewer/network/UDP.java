/*
 * Finds the show server by multicast. The constructor joins a fixed group and port and starts a
 * thread that listens for datagrams, reporting the sender's address through UdpCallback whenever
 * the text is exactly showrunner, ignoring case. ping announces this viewer to the same group by
 * sending showviewer. stop ends the loop and closes the socket.
 */
package net.dalvaza.showviewer.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import net.dalvaza.showviewer.util.Log;

public class UDP implements  Runnable {
	public static final String TAG = "ShowDroid:UDP";
	private boolean run = false;
	private MulticastSocket socket = null;
	/**
	 * Reused for every packet; datagrams over 256 bytes are cut short, and only getLength bytes
	 * are read, so stale data from earlier packets is ignored.
	 */
	protected byte[] buf = new byte[256];
	private final UdpCallback callback;
	private InetAddress group;

	public UDP(UdpCallback callback) {
		this.callback = callback;
		try {
			Log.i(TAG, "Starting UDP");
			socket = new MulticastSocket(53532);
			group = InetAddress.getByName("224.0.0.251");
			socket.joinGroup(group);
			Thread t = new Thread(this, "UDP client");
			run = true;
			t.start();
		} catch (IOException e) {
			Log.e(TAG, "UDP failed to setup: " + e, e);
		}
	}

	/**
	 * Closing the socket makes a blocked receive throw; the error is logged, and the loop then
	 * sees run false and exits.
	 */
	public void stop() {
		Log.i(TAG, "Stopping UDP");
		run = false;
		if (socket != null) {
			try {
				socket.leaveGroup(group);
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "UDP failed to close: " + e, e);
			}
		}
	}

	@Override
	public void run() {
		while (run) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength());
				Log.d(TAG, "UDP: " + message + " - " + packet.getSocketAddress());
				if ("showrunner".equalsIgnoreCase(message)) {
					callback.server(packet.getAddress());
				}
			} catch (IOException e) {
				Log.e(TAG, "UDP failed: " + e, e);
			}
		}
		Log.i(TAG, "UDP exiting run loop.");
	}

	/**
	 * Needs the socket the constructor created; if setup failed, socket stays null.
	 */
	public void ping() throws IOException {
		InetAddress group = InetAddress.getByName("224.0.0.251");
		byte[] buf = "showviewer".getBytes();
		DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 53532);
		socket.send(packet);
	}
}
