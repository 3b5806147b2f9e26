/*
 * Default Dispatcher installed by the no-argument AbstractBroker constructor: it marshals argument
 * arrays with an ArgListMarshaller built with (false, true), invokes methods by plain reflection,
 * and calls handler methods by name through Reflection.call. dispatch first feeds the args into
 * the DispatchInfo's traverser, then lets that traverser make the call and returns its result.
 */
package org.rallavan.ziwsh.jvm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.rallavan.ziwsh.intf.DispatchInfo;
import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.MarshallingTraverser;
import org.zinutils.reflection.Reflection;

public class ArgDispatcher implements Dispatcher {

	@Override
	public Object dispatch(DispatchInfo di) throws ClassNotFoundException {
		new ArgListMarshaller(false, true).marshal(di.ux, di.args);
		return di.ux.dispatch();
	}

	@Override
	public void invokeName(IdempotentHandler ih, String method, Object[] args) {
		Reflection.call(ih, method, args);
	}

	@Override
	public Object invoke(Object svc, Method method, Object[] args)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return method.invoke(svc, args);
	}

	@Override
	public void marshalArgs(MarshallingTraverser m, Object[] args) throws ClassNotFoundException {
		new ArgListMarshaller(false, true).marshal(m, args);
	}

}
