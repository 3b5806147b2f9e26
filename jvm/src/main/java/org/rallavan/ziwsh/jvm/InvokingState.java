/*
 * Collects the parts of one incoming JSON message (action, contract, method, idem name, raw
 * arguments and an optional reply handler) through its setters, then acts on them in invoke.
 * "greetings" answers with a connected message, "connected" notifies a ZiwshWebClient responder,
 * "invoke" decodes the arguments with JsonExtractor into the contract's DispatchingTraverser and
 * dispatches to the local service, and "idem" routes the call to a remembered handler through the
 * broker's currentIdem. The setters must run before invoke; an unknown action throws.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.NamedJsonSender;
import org.rallavan.ziwsh.intf.Unmarshaller;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.zinutils.exceptions.CantHappenException;

public class InvokingState {
	private final HandlerCreator creator;
	private final ZiwshBroker broker;
	private final ClassLoader classLoader;
	private final WSResponder replyTo;
	private final Dispatcher dispatcher;
	private String action;
	private String contract;
	protected String meth;
	private IdempotentHandler ih;
	/**
	 * Arguments are kept in arrival order and replayed in that order to the traverser or
	 * marshaller.
	 */
	private final List<Object> args = new ArrayList<>();
	private String idem;

	public InvokingState(ZiwshBroker broker, ClassLoader classLoader, WSResponder replyTo, Dispatcher dispatcher, HandlerCreator creator) {
		this.broker = broker;
		this.classLoader = classLoader;
		if (replyTo == null) {
			throw new CantHappenException("provided null replyTo");
		}
		this.replyTo = replyTo;
		this.dispatcher = dispatcher;
		this.creator = creator;
	}
	
	public void action(String text) {
		this.action = text;
	}

	public void idem(String text) {
		idem = text;
	}

	public void contract(String text) {
		this.contract = text;
	}
	
	public void method(String text) {
		this.meth = text;
	}
	
	public void arg(Object value) {
		this.args.add(value);
	}

	public void handler(JsonFactory jf, String ihclz, JsonSender replyTo, String ihid) throws ClassNotFoundException {
		// A named sender prefixes the id, e.g. sender "peerA" and id "handler_3" give
		// "peerA#handler_3", the form AbstractBroker.currentIdem splits at '#'.
		if (replyTo instanceof NamedJsonSender) {
			ihid = ((NamedJsonSender)replyTo).name() + "#" + ihid;
		}
		this.ih = getHandler(jf, ihclz, ihid);
	}
	
	public void invoke(EvalContext cx) throws ClassNotFoundException {
		switch (action) {
		case "greetings":
			replyTo.send("{\"action\":\"connected\"}");
			break;
		case "connected":
			if (replyTo instanceof ZiwshWebClient)
				((ZiwshWebClient) replyTo).onConnectionAccepted();
			break;
		case "invoke":
			handleInvoke(cx);
			break;
		case "idem":
			handleIdem(cx);
			break;
		default:
			throw new RuntimeException("Cannot handle " + action);
		}
	}

	private void handleInvoke(EvalContext cx) throws ClassNotFoundException {
		Unmarshaller um = broker.unmarshalTo(contract);
		// With no local service, the failure is reported to the reply handler set by handler().
		if (um == null) {
			System.out.println("There is no service for " + contract + ":" + meth);
			this.ih.failure(cx, "There is no service for " + contract + ":" + meth);
		} else {
			DispatchingTraverser dispatcher = um.begin(cx, contract, meth);
			JsonExtractor ex = new JsonExtractor(classLoader, false);
			for (Object arg : args)
				ex.unmarshal(cx, dispatcher, arg);
			// The handler is attached only after every argument is unmarshalled and just before
			// dispatch.
			dispatcher.handler(ih);
			dispatcher.dispatch();
		}
	}
	
	private void handleIdem(EvalContext cx) throws ClassNotFoundException {
		IdempotentHandler ih = broker.currentIdem(idem);
		RespondingTraverser rt = new RespondingTraverser(ih, meth, cx, new CollectingState(), dispatcher);
		ObjectMarshaller om = new ObjectMarshaller(rt, false);
		for (Object arg : args)
			om.marshal(arg);
		// Calls other than success and failure get a LoggingIdempotentHandler attached as their
		// handler; success and failure get none.
		if (!"success".equals(meth) && !"failure".equals(meth))
			rt.handler(new LoggingIdempotentHandler());
		rt.dispatch();
	}
	
	private IdempotentHandler getHandler(JsonFactory jf, String ihclz, String ihid) throws ClassNotFoundException {
		return creator.createZiwshHandler(replyTo, ihclz, ihid);
	}

}
