/*
 * Receives JSON invocation messages and creates the traversers used to send calls out. `dispatch`
 * reads one top-level object and feeds its "action", "contract", "method", "args" and "idem"
 * fields, in message order, into a fresh `InvokingState`, then invokes it. Arguments that are
 * handler references (objects carrying "_ihid") are recorded in `handlers` so `makeHandler` can
 * later rebuild them. Other object and array arguments are turned back into values by
 * `JsonExtractor`. The `begin` overloads return a `JsonMarshallerDispatcher` bound to a class name
 * and a method name.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.EvalContextFactory;
import org.rallavan.ziwsh.intf.HandlerNameProvider;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.WebSocketFinder;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.CantHappenException;
import org.zinutils.exceptions.WrappedException;

public class JsonBeachhead implements Beachhead {
	private final static Logger logger = LoggerFactory.getLogger("ZiWSH");
	private final EvalContextFactory factory;
	private final String name;
	protected final JsonSender sender;
	protected final ZiwshBroker broker;
	protected final ClassLoader classLoader;
	protected final JsonFactory jf = new JsonFactory();
	private final HandlerCreator creator;
	/**
	 * Maps each handler id to its interface class name; `dispatch` fills it and `makeHandler`
	 * reads it, and a repeated id overwrites the earlier class.
	 */
	private final Map<String, String> handlers = new TreeMap<>();

	public JsonBeachhead(WebSocketFinder wsf, EvalContextFactory factory, String name, JsonSender sender, ZiwshBroker broker, HandlerNameProvider nameProvider) {
		// Uses the broker's own class loader.
		this(wsf, factory, name, sender, broker, nameProvider, broker.getClassLoader());
	}
	
	public JsonBeachhead(WebSocketFinder wsf, EvalContextFactory factory, String name, JsonSender sender, ZiwshBroker broker, HandlerNameProvider nameProvider, ClassLoader loader) {
		// Rejected up front because both the `HandlerCreator` and every `dispatch` rely on this
		// loader.
		if (loader == null)
			throw new CantHappenException("null loader provided");
		this.factory = factory;
		this.name = name;
		this.sender = sender;
		this.broker = broker;
		this.classLoader = loader;
		this.creator = new HandlerCreator(wsf, broker.getDispatcher(), broker, classLoader, jf, nameProvider);
		logger.info("created beachhead " + name + " with sender " + sender);
	}

	@Override
	public boolean isConnected() {
		// Only a `ZiwshWebClient` sender can report its open state; any other sender is treated as
		// always connected.
		if (sender instanceof ZiwshWebClient)
			return ((ZiwshWebClient)sender).isOpen();
		else
			return true;
	}

	@Override
	public void close() {
		if (sender instanceof ZiwshWebClient) {
			((ZiwshWebClient)sender).disconnect();
			((ZiwshWebClient)sender).onClose();
		}
	}
	
	@Override
	public DispatchingTraverser begin(EvalContext cx, String clz, String method) {
		try {
			StringWriter sw = new StringWriter();
			return new JsonMarshallerDispatcher(jf, sw, broker, sender, clz, method);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	public DispatchingTraverser begin(EvalContext cx, Class<?> clz, String method) {
		return begin(cx, clz.getName(), method);
	}

	@Override
	public DispatchingTraverser begin(EvalContext cx, Method method) {
		return begin(cx, method.getDeclaringClass().getName(), method.getName());
	}

	@Override
	public void dispatch(EvalContext uow, String jo, WSResponder replyTo) {
		// A null unit of work is replaced by a fresh context, because `uow.getLoader()` is needed
		// below.
		if (uow == null)
			uow = factory.newContext();
		try {
			logger.info("Dispatching on " + name + " with broker " + broker.brokerName() + " and will reply to " + replyTo + ":" + jo);
			InvokingState is = new InvokingState(broker, classLoader, replyTo, broker.getDispatcher(), creator);
			JsonParser jp = jf.createParser(jo);
			JsonToken tok;
			// A message whose top level is not an object is printed and dropped; nothing is
			// invoked.
			if (jp.nextToken() != JsonToken.START_OBJECT) {
				System.out.println("Did not receive an object in " + jo);
				return;
			}
			CollectingState cs = new CollectingState();
			JsonExtractor extractor = new JsonExtractor(uow.getLoader(), false);
			// Loops only while field names follow, so it stops at the outer END_OBJECT; an unknown
			// field name throws, and the catch below then skips the invoke.
			while (jp.nextToken() == JsonToken.FIELD_NAME) {
				String fn = jp.getCurrentName();
				// Moves to the field's value; for "args" this is START_ARRAY, so the inner loop
				// reads elements until END_ARRAY.
				tok = jp.nextToken();
				switch (fn) {
				case "action": {
					is.action(jp.getText());
					break;
				}
				case "contract": {
					is.contract(jp.getText());
					break;
				}
				case "method": {
					is.method(jp.getText());
					break;
				}
				case "args": {
					while ((tok = jp.nextToken()) != JsonToken.END_ARRAY) {
						switch (tok) {
						case VALUE_TRUE:
							is.arg(true);
							break;
						case VALUE_FALSE:
							is.arg(false);
							break;
						case VALUE_STRING:
							is.arg(jp.getText());
							break;
						case VALUE_NUMBER_INT:
							// Top-level integers go in as `int`, while integers nested in objects
							// or arrays are read as `Long` by `JsonExtractor`.
							is.arg(jp.getIntValue());
							break;
						case VALUE_NUMBER_FLOAT:
							is.arg(jp.getDoubleValue());
							break;
						case START_OBJECT: {
							Map<String, Object> curr = JsonExtractor.readObject(jp);
							// A handler reference such as {"_ihid":"h1","_ihclz":"a.B"} is
							// remembered and passed on as a handler, not unmarshalled.
							if (curr.containsKey("_ihid")) {
								String ihclz = (String) curr.get("_ihclz");
								String ihid = (String) curr.get("_ihid");
								logger.info(name + " remembering handler " + ihid + " of clz " + ihclz);
								handlers.put(ihid, ihclz);
								is.handler(jf, ihclz, replyTo, ihid);
							} else {
								// The object is replayed into a `ListTraverser` and the first
								// collected value becomes the argument; if nothing is collected,
								// no argument is added, so later arguments move up one position.
								ListTraverser trav = new ListTraverser(uow, cs);
								extractor.unmarshal(uow, trav, curr);
								if (trav.asList().isEmpty()) {
									logger.error("unpacked object and found nothing from: " + jo + " given " + curr);
								} else {
									Object arg = trav.asList().get(0);
									is.arg(arg);
								}
							}
							break;
						}
						case START_ARRAY:	{
							List<Object> arr = JsonExtractor.readList(jp);
							ListTraverser trav = new ListTraverser(uow, cs);
							extractor.unmarshal(uow, trav, arr);
							is.arg(trav.asList().get(0));
							break;
						}
						default:
							throw new RuntimeException("unhandled arg tok " + tok);
						}
					}
					break;
				}
				case "idem": {
					is.idem(jp.getText());
					break;
				}
				default:
					throw new RuntimeException("who? " + fn);
				}
			}
			// Runs only after every field has been read, so field order affects only the order of
			// the `InvokingState` calls.
			is.invoke(uow);
		} catch (Exception ex) {
			// Exceptions are printed here and not rethrown, so the caller gets no failure signal.
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up the class recorded by `dispatch` for this id; the sender must be a `WSResponder`,
	 * or the cast throws `ClassCastException`.
	 */
	public IdempotentHandler makeHandler(String ihid) throws ClassNotFoundException {
		String ihclz = handlers.get(ihid);
		logger.info("creating handler for " + ihid + " of clz " + ihclz);
		return creator.createZiwshHandler((WSResponder) sender, ihclz, ihid);
	}
	
	@Override
	public String toString() {
		return "JsonBeachhead[" + name + ":" + broker.brokerName() + "]";
	}
}
