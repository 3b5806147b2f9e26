/*
 * Contract for calling services: dispatch a decoded call, invoke a method by name or reflectively,
 * and write arguments through a marshalling traverser; class lookups may fail with
 * ClassNotFoundException.
 */
package org.rallavan.ziwsh.intf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface Dispatcher {
	Object dispatch(DispatchInfo di) throws ClassNotFoundException;

	void invokeName(IdempotentHandler ih, String method, Object[] args);

	Object invoke(Object svc, Method method, Object[] args)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException;

	void marshalArgs(MarshallingTraverser m, Object[] args) throws ClassNotFoundException;
}
