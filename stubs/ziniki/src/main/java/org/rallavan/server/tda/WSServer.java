package org.rallavan.server.tda;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.SimpleWebSocket;
import org.glassfish.grizzly.websockets.WebSocket;
import org.glassfish.grizzly.websockets.DataFrame;
import org.glassfish.grizzly.websockets.WebSocketAddOn;
import org.glassfish.grizzly.websockets.WebSocketApplication;
import org.glassfish.grizzly.websockets.WebSocketEngine;
import org.glassfish.grizzly.websockets.WebSocketListener;
import org.rallavan.servlet.tda.ParameterSource;
import org.rallavan.servlet.tda.RequestPathParameters;
import org.rallavan.ziwsh.intf.WSResponder;

// Stand-in for the hosting platform: only the members that this project calls.
// The platform's web server: websockets on one path of a localhost port, TLS when given an
// SSLEngineConfigurator. Each connection gets a new WSReceiver, told the host and the query
// parameters, then open, onText for each message and close. Its responder is named by the
// connection's token.
public class WSServer {
	private static class Connection extends SimpleWebSocket {
		private final WSReceiver receiver;
		private final Responder responder = new Responder();

		public Connection(ProtocolHandler handler, WSReceiver receiver, WebSocketListener... listeners) {
			super(handler, listeners);
			this.receiver = receiver;
		}

		private class Responder implements WSResponder {
			private String token;

			@Override
			public void send(String json) {
				Connection.this.send(json);
			}

			@Override
			public String dessicated() {
				return token;
			}

			@Override
			public String toString() {
				return "Responder[" + token + "]";
			}
		}
	}

	private final HttpServer server = new HttpServer();
	private final String path;
	private final WebSocketApplication app;

	public WSServer(int port, String path, SSLEngineConfigurator ssl, Supplier<? extends WSReceiver> factory) {
		this.path = path;
		NetworkListener listener = new NetworkListener("ws", "localhost", port);
		if (ssl != null) {
			listener.setSecure(true);
			listener.setSSLEngineConfig(ssl);
		}
		listener.registerAddOn(new WebSocketAddOn());
		server.addListener(listener);
		app = new WebSocketApplication() {
			@Override
			public WebSocket createSocket(ProtocolHandler handler, HttpRequestPacket request, WebSocketListener... listeners) {
				WSReceiver receiver = factory.get();
				Connection conn = new Connection(handler, receiver, listeners);
				if (receiver instanceof ProvideHostInfo)
					((ProvideHostInfo) receiver).provideHost(request.getLocalName(), request.getLocalPort());
				String query = request.getQueryString();
				for (String param : query == null ? new String[0] : query.split("&")) {
					String[] kv = param.split("=", 2);
					String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
					String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
					if (name.equals("token"))
						conn.responder.token = value;
					if (receiver instanceof RequestPathParameters)
						((RequestPathParameters) receiver).stringValue(name, value, ParameterSource.QUERY);
				}
				return conn;
			}

			@Override
			public void onConnect(WebSocket socket) {
				super.onConnect(socket);
				((Connection) socket).receiver.open(((Connection) socket).responder);
			}

			@Override
			public void onMessage(WebSocket socket, String text) {
				((Connection) socket).receiver.onText(((Connection) socket).responder, text);
			}

			@Override
			public void onClose(WebSocket socket, DataFrame frame) {
				super.onClose(socket, frame);
				((Connection) socket).receiver.close(((Connection) socket).responder);
			}
		};
	}

	public void start() throws IOException {
		WebSocketEngine.getEngine().register("", path, app);
		server.start();
	}

	public void stop() {
		WebSocketEngine.getEngine().unregister(app);
		server.shutdownNow();
	}
}
