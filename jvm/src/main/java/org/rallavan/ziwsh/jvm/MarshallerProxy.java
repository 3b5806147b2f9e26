/*
 * Turns calls on a contract interface into dispatches: proxy() builds a JDK proxy implementing the
 * contract and AreYouA, and each call except the four answered locally asks the Unmarshaller to
 * begin a traverser for that Method, using the first argument as the EvalContext, then hands the
 * traverser and the whole argument array to the Dispatcher.
 */
package org.rallavan.ziwsh.jvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.rallavan.ziwsh.intf.DispatchInfo;
import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.ProxyForMarshalling;
import org.rallavan.ziwsh.intf.Unmarshaller;
import org.zinutils.reflection.Reflection;

public class MarshallerProxy<T> implements InvocationHandler, ProxyForMarshalling {
	private final Class<T> contract;
	private final Unmarshaller svc;
	private final Dispatcher dispatcher;
	
	public MarshallerProxy(Class<T> contract, Unmarshaller svc, Dispatcher dispatcher) {
		this.contract = contract;
		this.svc = svc;
		this.dispatcher = dispatcher;
	}
	
	public Method method(String name) {
		return Reflection.getFirstMethod(contract, name);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// toString, hashCode and equals are answered locally so they never begin a dispatch.
		if (method.getName().equals("toString"))
			return "ProxyFor[" + svc.getClass().getName() + "]";
		if (method.getName().equals("hashCode"))
			return System.identityHashCode(proxy);
		if (method.getName().equals("equals"))
			return proxy == args[0];
		// _areYouA answers by comparing its second argument with the contract's getName(), so a
		// caller must pass that exact fully qualified name string.
		if (method.getName().equals("_areYouA"))
			return contract.getName().equals(args[1]);
		DispatchingTraverser ux = svc.begin((EvalContext)args[0], method);
		return dispatcher.dispatch(new DispatchInfo(ux, args));
	}
	

	static public <T> T proxy(Class<T> contract, Unmarshaller svc, Dispatcher dispatcher) {
		return (T) Proxy.newProxyInstance(contract.getClassLoader(), new Class[] {contract, AreYouA.class}, new MarshallerProxy<T>(contract, svc, dispatcher));
	}
}
