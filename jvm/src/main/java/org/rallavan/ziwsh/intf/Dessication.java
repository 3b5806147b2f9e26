/*
 * A reduced handler: interface and implementation names plus fields by name.
 */
package org.rallavan.ziwsh.intf;

public interface Dessication {
	String intf();

	String impl();

	Object get(String fld);
}
