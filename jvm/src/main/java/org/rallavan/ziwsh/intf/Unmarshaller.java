/*
 * Starts a DispatchingTraverser for a call, named by class and method strings or by a Method.
 */
package org.rallavan.ziwsh.intf;

import java.lang.reflect.Method;

public interface Unmarshaller {
	DispatchingTraverser begin(EvalContext cx, String clz, String method);

	DispatchingTraverser begin(EvalContext cx, Method method);
}
