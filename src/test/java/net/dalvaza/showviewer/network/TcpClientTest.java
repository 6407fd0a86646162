package net.dalvaza.showviewer.network;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {

    /** A server that resets the connection, as a crashed one does: the client stops reading and reports it once. */
    @Test
    public void aResetConnectionIsOneDisconnect() throws Exception {
        AtomicInteger disconnects = new AtomicInteger();
        try (ServerSocket server = new ServerSocket(55010)) {
            new TcpClient().start(new TcpCallback() {
                public void connected() {
                }

                public void disconnected() {
                    disconnects.incrementAndGet();
                }

                public void state(boolean isPlaying, long startDate, long stopDate, int currentBar, int countInBars, String next) {
                }
            }, "127.0.0.1");
            Socket socket = server.accept();
            // Linger on with a zero timeout makes close send a TCP reset rather than a normal end
            // of stream.
            socket.setSoLinger(true, 0);
            socket.close();
            // Half a second for the client's reader to see the reset and call back before the
            // count is read.
            Thread.sleep(500);
        }
        assertEquals(1, disconnects.get());
    }
}
