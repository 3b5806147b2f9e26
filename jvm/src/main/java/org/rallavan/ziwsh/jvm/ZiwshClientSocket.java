/*
 * Opens a client WebSocket over Grizzly and routes its events to a ClientSideConnectionHandler
 * built around the WSResponder. The constructor registers that handler as the socket's listener.
 * connect then builds and starts a TCP NIO transport, connects through a chain of transport,
 * optional SSL, HTTP client and WebSocket client filters, and blocks on the handler for up to 5
 * seconds. The transport is the one shared resource: it is shut down when connect fails and when
 * the socket is closed.
 */
package org.rallavan.ziwsh.jvm;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.glassfish.grizzly.Connection;
import org.glassfish.grizzly.Processor;
import org.glassfish.grizzly.filterchain.FilterChainBuilder;
import org.glassfish.grizzly.filterchain.TransportFilter;
import org.glassfish.grizzly.http.HttpClientFilter;
import org.glassfish.grizzly.nio.transport.TCPNIOConnectorHandler;
import org.glassfish.grizzly.nio.transport.TCPNIOTransport;
import org.glassfish.grizzly.nio.transport.TCPNIOTransportBuilder;
import org.glassfish.grizzly.ssl.SSLBaseFilter;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.glassfish.grizzly.ssl.SSLFilter;
import org.glassfish.grizzly.websockets.HandshakeException;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.SimpleWebSocket;
import org.glassfish.grizzly.websockets.WebSocketClientFilter;
import org.glassfish.grizzly.websockets.WebSocketHolder;
import org.glassfish.grizzly.websockets.WebSocketListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.WSResponder;
import org.zinutils.exceptions.WrappedException;

public class ZiwshClientSocket extends SimpleWebSocket {
	private static final Logger logger = LoggerFactory.getLogger("ZiWSH");

	private final URI address;
	private final ClientSideConnectionHandler handler;
	private TCPNIOTransport transport;
	private final SSLEngineConfigurator sslConfig;

	public ZiwshClientSocket(WSResponder replyTo, URI uri, SSLEngineConfigurator sslConfig) {
		// The handler must exist before super runs, hence the static factory; true turns on frame
		// masking, which RFC 6455 requires of clients.
		super(createProtocolHandler(), new WebSocketListener[0]);
		logger.info("creating a connection to " + uri);
		address = uri;
		this.sslConfig = sslConfig;
		handler = new ClientSideConnectionHandler(replyTo);
		add(handler);
		logger.info("listeners = " + getListeners());
	}

	private static ProtocolHandler createProtocolHandler() {
		return new ZiWSHProtocolHandler(true);
	}

	public void connect() {
		try {
			// A new transport is built on every connect and kept in the field so that the failure
			// path and setClosed can shut it down.
			transport = TCPNIOTransportBuilder.newInstance().build();
			transport.start();
			logger.debug("transport is blocking = " + transport.isBlocking());

			TCPNIOConnectorHandler connectorHandler = new TCPNIOConnectorHandler(transport) {
				@Override
				protected void preConfigure(Connection conn) {
					logger.info("in preconfigure, configuring " + address);
					super.preConfigure(conn);
					// These steps run once the TCP connection exists but before any data flows:
					// they bind the protocol handler and this socket to the connection so the
					// WebSocket filter can find them, and they set the client handshake that
					// carries the extra headers.
					protocolHandler.setConnection(conn);
					final WebSocketHolder holder = WebSocketHolder.set(conn, protocolHandler, ZiwshClientSocket.this);
					holder.handshake = protocolHandler.createClientHandShake(address);
				}
			};
			connectorHandler.setProcessor(createFilterChain());
			int port = address.getPort();
			if (port == -1) {
				port = (address.getScheme().equals("wss") ? 443 : 80);
			}
			logger.debug("attempting to connect for 5s ...");
			connectorHandler.connect(new InetSocketAddress(address.getHost(), port), handler);
			handler.await(5, TimeUnit.SECONDS);
			logger.debug("connected");
		} catch (Throwable e) {
			logger.info("error connecting: client socket state = " + state.get(), WrappedException.unwrapThrowable(e));
			// The transport and its worker threads are stopped, since no connection will use them.
			transport.shutdown();
			// HandshakeException is rethrown unwrapped so callers can catch it by type; anything
			// else goes out through WrappedException.
			if (e instanceof HandshakeException)
				throw (HandshakeException) e;
			throw WrappedException.wrap(e);
		}
	}

	@Override
	public void setClosed() {
		super.setClosed();
		// The transport and its worker threads end with the connection.
		if (transport != null)
			transport.shutdown();
	}

	public void attachBeachhead(Beachhead server) {
		handler.attachBeachhead(server);
	}

	/**
	 * Filter order follows the data path: bytes from the transport pass through SSL, if
	 * configured, before HTTP parsing and then WebSocket framing, so SSL must come right after
	 * TransportFilter.
	 */
	Processor createFilterChain() throws Exception {
		FilterChainBuilder clientFilterChainBuilder = FilterChainBuilder.stateless();
		clientFilterChainBuilder.add(new TransportFilter());
		if (sslConfig != null) {
			configureSSL(clientFilterChainBuilder);
		}

		clientFilterChainBuilder.add(new HttpClientFilter());
		clientFilterChainBuilder.add(new WebSocketClientFilter() {

			@Override
			protected void onHandshakeFailure(final Connection connection, final HandshakeException e) {
				logger.error("handshake failed", e);
			}
		});

		return clientFilterChainBuilder.build();
	}

	private void configureSSL(FilterChainBuilder clientFilterChainBuilder) {
		final SSLFilter sslFilter = new SSLFilter(null, sslConfig);

		clientFilterChainBuilder.add(sslFilter);
		sslFilter.addHandshakeListener(new SSLBaseFilter.HandshakeListener() {

			@Override
			public void onStart(Connection connection) {
			}

			@Override
			public void onFailure(Connection connection, Throwable error) {
				logger.info("failed handshake");
				error.printStackTrace();
				// The error goes to the same handler that the connector was given and that connect
				// waits on.
				handler.failed(error);
			}

			@Override
			public void onComplete(Connection cnctn) {
			}

		});
	}

}
