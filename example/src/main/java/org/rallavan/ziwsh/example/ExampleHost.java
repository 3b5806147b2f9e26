package org.rallavan.ziwsh.example;

import java.io.IOException;

import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.rallavan.server.tda.WSServer;
import org.rallavan.tdastore.TxManager;
import org.rallavan.ziwsh.grizzly.GrizzlyConnectionStore;
import org.rallavan.ziwsh.grizzly.ZiwshGrizzlyListener;
import org.rallavan.ziwsh.jvm.SimpleBroker;

/**
 * The wiring the platform's configuration does: a broker for the services, a connection store on
 * it, and a web server that makes a new listener for each connection on /ziwsh.
 */
public class ExampleHost {
	public final SimpleBroker broker;
	public final GrizzlyConnectionStore connStore;
	private final WSServer server;

	/**
	 * A null ssl makes a plain ws server; a configurator makes it wss.
	 */
	public ExampleHost(int port, SSLEngineConfigurator ssl) {
		TxManager txmgr = new TxManager();
		ExampleDelegate delegate = new ExampleDelegate();
		// The broker's contexts are new units from the same TxManager the listeners use.
		broker = new SimpleBroker(txmgr::newUnit);
		connStore = new GrizzlyConnectionStore(broker);
		// The supplier makes a new listener for each connection; all of them share one store and
		// one delegate.
		server = new WSServer(port, "/ziwsh", ssl, () -> new ZiwshGrizzlyListener(txmgr, connStore, delegate));
	}

	public void start() throws IOException {
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
