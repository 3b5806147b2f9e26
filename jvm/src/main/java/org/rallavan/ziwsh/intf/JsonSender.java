/*
 * One-method sink for JSON text; WSResponder and NamedJsonSender extend it.
 */
package org.rallavan.ziwsh.intf;

public interface JsonSender {
	void send(String json);
}
