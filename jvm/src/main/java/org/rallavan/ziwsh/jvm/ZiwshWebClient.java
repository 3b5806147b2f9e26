/*
 * Sends JSON over a ZiwshClientSocket once the peer has accepted the connection, and queues
 * anything sent before that. This object's monitor guards the queue and the connected flag, and
 * wait/notifyAll links the accepting, closing and waiting methods.
 */
package org.rallavan.ziwsh.jvm;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.glassfish.grizzly.websockets.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.NotImplementedException;

public class ZiwshWebClient implements WSResponder {
	private static final Logger logger = LoggerFactory.getLogger("ZiWSH");
	private final ZiwshClientSocket conn;
	private final List<String> queue;
	private boolean connected;
	
	public ZiwshWebClient(ZiwshBroker zb, URI uri, SSLEngineConfigurator sslConfig) {
		this.queue = new ArrayList<String>();
		this.connected = false;
		conn = new ZiwshClientSocket(this, uri, sslConfig);
	}
	
	public void connectionProtocol() {
		conn.connect();
		// The greeting is sent while holding the lock, so onConnectionAccepted, being
		// synchronized, cannot run and notify before wait starts; wait then returns on that notify
		// or after 2.5 seconds.
		synchronized(this) {
			conn.send("{\"action\":\"greetings\"}");
			try {
				this.wait(2500);
			} catch (InterruptedException e) {
				logger.info("interrupted");
			}
		}
		if (!connected)
			throw new RuntimeException("we are not connected");
	}

	public void attachBeachhead(Beachhead server) {
		conn.attachBeachhead(server);
	}

	@Override
	public synchronized void send(String json) {
		// Requiring an empty queue keeps messages in order: once anything is queued, later
		// messages line up behind it until onConnectionAccepted flushes them.
		if (connected && conn.isConnected() && queue.isEmpty()) {
			logger.debug("zwc sending " + json);
			conn.send(json);
		} else {
			logger.debug("zwc queueing " + json + " to send when connected");
			queue.add(json);
		}
	}

	public synchronized void onConnectionAccepted() {
		connected = true;
		logger.debug("connection accepted");
		// If the socket drops partway through the flush, the remaining messages stay queued.
		while (conn.isConnected() && !queue.isEmpty()) {
			String json = queue.remove(0);
			logger.debug("sending queued " + json);
			conn.send(json);
		}
		this.notifyAll();
	}

	public synchronized boolean isOpen() {
		if (!conn.isConnected())
			return false;
		if (connected)
			return true;
		// The socket is connected but not yet accepted, so acceptance gets up to one second before
		// both conditions are checked again.
		try {
			this.wait(1000);
		} catch (InterruptedException ex) {}
		return conn.isConnected() && connected;
	}
	
	public synchronized void disconnect() {
		logger.debug("disconnecting");
		conn.close(WebSocket.NORMAL_CLOSURE, "invalid token");
		connected = false;
		this.notifyAll();
	}

	public synchronized void onClose() {
		connected = false;
		conn.setClosed();
		this.notifyAll();
	}

	public void setDessication(String token) {
		throw new NotImplementedException();
	}

	@Override
	public String dessicated() {
		throw new NotImplementedException();
	}

	public URI connectionName() {
		throw new NotImplementedException();
	}
	
	public void close(String reason) {
		throw new NotImplementedException();
	}
}
