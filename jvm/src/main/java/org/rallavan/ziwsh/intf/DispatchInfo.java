/*
 * Pairs the traverser that performs a call with that call's arguments.
 */
package org.rallavan.ziwsh.intf;

public class DispatchInfo {
	public final DispatchingTraverser ux;
	public final Object[] args;

	public DispatchInfo(DispatchingTraverser ux, Object[] args) {
		this.ux = ux;
		this.args = args;
	}
}
