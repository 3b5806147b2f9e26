/*
 * One-method interface that hands out a String name per newName call.
 */
package org.rallavan.ziwsh.intf;

public interface HandlerNameProvider {
	String newName();
}
