/*
 * Listener for TCP connection events and the server's playback state updates.
 */
package net.dalvaza.showviewer.network;

public interface TcpCallback {
    void connected();
    void disconnected();
    void state(boolean isPlaying, long startDate, long stopDate, int currentBar, int countInBars, String next);
}
