package org.rallavan.ziwsh.intf;

/**
 * The host's part of a websocket listener: what to do when a connection opens and when text
 * arrives on it.
 */
public interface ZiwshListenerDelegate {
	/**
	 * Only open receives the secret; handle receives the incoming text instead.
	 */
	void open(WebSocketFinder connStore, EvalContext uow, String host, String token, String secret, WSResponder responder);

	void handle(WebSocketFinder connStore, EvalContext uow, String host, String token, WSResponder responder, String text);
}
