package org.rallavan.ziwsh.example;

import org.rallavan.cbtxstore.gls.GLUnitOfWork;
import org.rallavan.paas.interfaces.SecurityToken;
import org.rallavan.ziwsh.grizzly.GrizzlyConnectionStore;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.WebSocketFinder;
import org.rallavan.ziwsh.intf.ZiwshListenerDelegate;

/**
 * The host's part of the listener: a new connection is remembered under its token, and its text
 * is dispatched to the connection found by that token. Both run on the listener's unit of work.
 */
public class ExampleDelegate implements ZiwshListenerDelegate {
	/**
	 * Remembering is queued on the unit of work, not done inside this callback.
	 */
	@Override
	public void open(WebSocketFinder connStore, EvalContext uow, String host, String token, String secret, WSResponder responder) {
		((GLUnitOfWork) uow).queue(() -> ((GrizzlyConnectionStore) connStore).remember(uow, new SecurityToken(token), secret, responder));
	}

	/**
	 * The connection is looked up by token only when the queued work runs, so it must already be
	 * remembered by then.
	 */
	@Override
	public void handle(WebSocketFinder connStore, EvalContext uow, String host, String token, WSResponder responder, String text) {
		((GLUnitOfWork) uow).queue(() -> connStore.find(new SecurityToken(token)).dispatch(uow, text));
	}
}
