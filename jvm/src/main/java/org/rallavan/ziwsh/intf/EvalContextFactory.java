/*
 * Makes EvalContext values on demand; ZiwshBroker hands one out through creator.
 */
package org.rallavan.ziwsh.intf;

public interface EvalContextFactory {
	EvalContext newContext();
}
