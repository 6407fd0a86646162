/*
 * Receives the address of a discovered show server from UDP.
 */
package net.dalvaza.showviewer.network;

import java.net.InetAddress;

public interface UdpCallback {
	public void server(InetAddress server);
}
