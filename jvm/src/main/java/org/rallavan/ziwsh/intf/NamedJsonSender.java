/*
 * A JsonSender that can also report a String name.
 */
package org.rallavan.ziwsh.intf;

public interface NamedJsonSender extends JsonSender {
	String name();
}
