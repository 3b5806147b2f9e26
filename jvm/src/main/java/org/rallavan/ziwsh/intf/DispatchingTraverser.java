/*
 * A marshalling traverser that can also perform a dispatch, returning its result.
 */
package org.rallavan.ziwsh.intf;

public interface DispatchingTraverser extends MarshallingTraverser {
	Object dispatch();
}
