/*
 * Builds IdempotentHandler proxies whose method calls are sent back over a websocket as messages.
 * createZiwshHandler loads the handler interface by name and returns a java.lang.reflect.Proxy
 * implementing it plus DessicatableHandler, backed by a HandlerInvoker carrying the dispatcher,
 * broker, JSON factory, names and responder. hydrate rebuilds such a proxy from a Dessication only
 * when its impl names HandlerInvoker, finding the responder through the WebSocketFinder entry
 * stored under _websocket; any other impl throws NotImplementedException.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonFactory;

import java.lang.reflect.Proxy;

import org.rallavan.ziwsh.intf.DessicatableHandler;
import org.rallavan.ziwsh.intf.Dessication;
import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.HandlerNameProvider;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.WebSocketFinder;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.CantHappenException;
import org.zinutils.exceptions.NotImplementedException;

public class HandlerCreator {
	private final WebSocketFinder wsf;
	private final Dispatcher dispatcher;
	private final ZiwshBroker broker;
	private final ClassLoader classLoader;
	private final JsonFactory jf;
	private final HandlerNameProvider nameProvider;

	public HandlerCreator(WebSocketFinder wsf, Dispatcher dispatcher, ZiwshBroker broker, ClassLoader classLoader, JsonFactory jf, HandlerNameProvider nameProvider) {
		this.wsf = wsf;
		this.dispatcher = dispatcher;
		this.broker = broker;
		this.classLoader = classLoader;
		this.jf = jf;
		this.nameProvider = nameProvider;
	}

	public IdempotentHandler hydrate(Dessication dh) throws ClassNotFoundException {
		String ihclz = dh.intf();
		String impl = dh.impl();
		if (HandlerInvoker.class.getName().equals(impl)) {
			String webSocket = (String) dh.get("_websocket");
			final WebSocketFinder.Entry entry = wsf.find(webSocket);
			if (entry == null)
				throw new CantHappenException("no entry found for " + webSocket);
			return createZiwshHandler(entry.responder(), ihclz, (String) dh.get("_remoteName"));
		} else
			throw new NotImplementedException("Have not handled the local handler case yet");
	}

	public IdempotentHandler createZiwshHandler(WSResponder replyTo, String ihclz, String ihid) throws ClassNotFoundException {
		// With no nameProvider the local name is the remote id itself; otherwise a fresh name is
		// drawn, so the proxy's _handlerID then differs from the id used in outgoing messages.
		final String localName = nameProvider==null?ihid:nameProvider.newName();
		for (ClassLoader cl = classLoader; cl != null; cl = cl.getParent()) {
			@SuppressWarnings("unchecked")
			Class<? extends IdempotentHandler> clz = (Class<? extends IdempotentHandler>) Class.forName(ihclz, false, cl);
			if (clz != null) {
				return (IdempotentHandler) Proxy.newProxyInstance(classLoader, new Class[] { clz, DessicatableHandler.class }, new HandlerInvoker(dispatcher, broker, jf, clz, localName, ihid, replyTo));
			}
		}
		throw new CantHappenException("there was no handler class " + ihclz);
	}
}
