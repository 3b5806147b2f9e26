/*
 * A handler that has an identifier and can be reduced to a Dessication.
 */
package org.rallavan.ziwsh.intf;

public interface DessicatableHandler {
	String _handlerID();

	Dessication _dessication();
}
