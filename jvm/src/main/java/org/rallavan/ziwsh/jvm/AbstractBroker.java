/*
 * Keeps a broker's registry of local services, one upstream "server" unmarshaller for contracts
 * not registered locally, named client beachheads, and idempotent handlers remembered under
 * generated names. require looks up a local Unmarshaller by class name and falls back to the
 * server, wrapping the result in a MarshallerProxy; with neither, it returns a NoSuchContract
 * object. Both connectBeachhead variants build a beachhead through the subclass's makeBeachhead
 * and make it the server. currentIdem resolves handle strings issued by uniqueHandler or, when
 * they contain '#', through a named client beachhead.
 */
package org.rallavan.ziwsh.jvm;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.Unmarshaller;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.CantHappenException;
import org.zinutils.exceptions.UtilException;
import org.zinutils.exceptions.WrappedException;

public abstract class AbstractBroker implements ZiwshBroker {
	private static final Logger logger = LoggerFactory.getLogger("Broker");
	/**
	 * Keyed by the contract's fully qualified class name, as register and registerUnmarshaller
	 * store it and unmarshalTo and require look it up; a second registration for the same class
	 * replaces the first.
	 */
	private final Map<String, Unmarshaller> services = new TreeMap<>();
	/**
	 * Both maps are filled together by uniqueHandler, giving handler-to-name and name-to-handler
	 * views of the same pairs.
	 */
	private final Map<IdempotentHandler, String> idems = new HashMap<>();
	private final Map<String, IdempotentHandler> idemLookup = new TreeMap<>();
	private Unmarshaller server;
	private int nextHandler = 1;
	private Dispatcher dispatcher;
	/**
	 * Shared by every broker in the JVM, so brokers are named broker_1, broker_2 and so on in
	 * construction order.
	 */
	private static int brokerId = 1;
	private final String brokerName;
	private final Map<String, Beachhead> clients = new TreeMap<>();

	public AbstractBroker() {
		this(new ArgDispatcher());
	}

	public AbstractBroker(Dispatcher dispatcher) {
		this.brokerName = "broker_" + brokerId++;
		this.dispatcher = dispatcher;
		logger.debug("creating broker " + brokerName);
	}

	public void close() {
		for (Beachhead cli : clients.values())
			cli.close();
	}

	@Override
	public String brokerName() {
		return brokerName;
	}

	public JsonSender connectBeachhead(URI peer, SSLEngineConfigurator config) {
		logger.info("attempting to connect beachhead to " + peer + " from " + brokerName);
		// Only ws and wss are checked: wss needs an SSL configurator, ws must have none, and any
		// other scheme passes through.
		if (peer.getScheme().equals("wss") && config == null)
			throw new RuntimeException("Cannot specify wss without providing a configuration context");
		if (peer.getScheme().equals("ws") && config != null)
			throw new RuntimeException("Cannot provide a configuration context for ws://");
		ZiwshWebClient zwc = new ZiwshWebClient(this, peer, config);
		Beachhead bh = makeBeachhead(zwc, peer.toString());
		// The new beachhead replaces any earlier server, so require falls back to the most
		// recently connected peer.
		server = bh;
		zwc.attachBeachhead(bh);
		zwc.connectionProtocol();
		return zwc;
	}

	public Beachhead connectBeachhead(String name, JsonSender sender) {
		logger.info("attempting to connect beachhead to " + name + " from " + brokerName + " using " + sender);
		Beachhead bh = makeBeachhead(sender, name);
		server = bh;
		return bh;
	}

	public void clientBeachhead(String name, Beachhead bh) {
		logger.info("attempting to connect client beachhead to " + name + " from " + brokerName + ": " + bh);
		// A second client under the same name replaces the first; close later closes each stored
		// client.
		clients.put(name, bh);
	}

	public boolean successfullyConnected() {
		if (server != null && server instanceof Beachhead && ((Beachhead) server).isConnected())
			return true;
		return false;
	}

	protected abstract Beachhead makeBeachhead(JsonSender sender, String name);

	public boolean hasBeachhead() {
		return server != null;
	}

	public void dropBeachhead() {
		// Closing the beachhead closes its ZiwshWebClient's connection; any other server is simply forgotten.
		if (server instanceof Beachhead)
			((Beachhead) server).close();
		server = null;
	}

	public void beachhead(Beachhead server) {
		logger.info("attaching beachhead " + server + " to " + brokerName);
		this.server = server;
	}

	@Override
	public Dispatcher getDispatcher() {
		return this.dispatcher;
	}

	public <T> void register(Class<T> clz, T svc) {
		logger.info("registering service " + clz.getName() + " on " + brokerName);
		services.put(clz.getName(), new UnmarshallerDispatcher<T>(clz, svc, this.dispatcher));
	}

	public <T> void registerUnmarshaller(Class<T> clz, Unmarshaller svc) {
		logger.info("registering unmarshaller for service " + clz.getName() + " on " + brokerName);
		services.put(clz.getName(), svc);
	}

	public <T> T require(Class<T> contract) {
		logger.info("requiring contract for " + contract.getName() + " from " + brokerName);
		Unmarshaller svc = services.get(contract.getName());
		if (svc == null) {
			if (server == null)
				return NoSuchContract.forContract(contract);
			else
				svc = server;
		}
		return MarshallerProxy.proxy(contract, svc, this.dispatcher);
	}

	@Override
	public Unmarshaller unmarshalTo(String contract) {
		return services.get(contract);
	}

	@Override
	public String uniqueHandler(IdempotentHandler handler) {
		// The counter starts at 1, so the first handler is named handler_1; each call issues a new
		// name, even for a handler already remembered.
		String name = "handler_" + (nextHandler++);
		idems.put(handler, name);
		idemLookup.put(name, handler);
		logger.info("remembering handler " + handler + " as " + name + " in " + brokerName);
		return name;
	}

	@Override
	public IdempotentHandler currentIdem(String handle) {
		// A '#' marks a remote handle, e.g. "peerA#handler_3" selects the client registered as
		// peerA and asks its JsonBeachhead for handler_3; with no '#' the handle is a name from
		// uniqueHandler.
		int hash = handle.indexOf('#');
		if (hash != -1) {
			try {
				String remote = handle.substring(0, hash);
				JsonBeachhead bh = (JsonBeachhead) clients.get(remote);
				if (bh == null)
					throw new CantHappenException(brokerName + ": there is no remote for " + remote);
				return bh.makeHandler(handle.substring(hash + 1));
			} catch (Exception ex) {
				// Every failure in the remote branch, including an unregistered remote or a client
				// that is not a JsonBeachhead, leaves as a wrapped exception.
				throw WrappedException.wrap(ex);
			}
		} else {
			IdempotentHandler ret = idemLookup.get(handle);
			logger.info("recovered handler " + ret + " from " + handle + " in " + brokerName);
			if (ret == null)
				throw new UtilException("Cannot find idem for " + handle);
			return ret;
		}
	}
}
