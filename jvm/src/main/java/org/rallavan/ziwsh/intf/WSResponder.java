package org.rallavan.ziwsh.intf;

/**
 * HandlerInvoker stores dessicated() as "_websocket", so a handler can reach this connection
 * again.
 */
public interface WSResponder extends JsonSender {
	/**
	 * The name under which a WebSocketFinder finds this connection again.
	 */
	String dessicated();
}
