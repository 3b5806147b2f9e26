/*
 * Contract for one end of a connection: state, closing, dispatching JSON.
 */
package org.rallavan.ziwsh.intf;

public interface Beachhead extends Unmarshaller {
	boolean isConnected();

	void close();

	void dispatch(EvalContext cx, String json, WSResponder replyTo);
}
