/*
 * Stands in for a contract that has no bound service: forContract builds a proxy for which every
 * contract call reports failure to an IdempotentHandler instead of running anything.
 */
package org.rallavan.ziwsh.jvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.NoContractFound;

public class NoSuchContract implements InvocationHandler, NoContractFound {
	private final String name;
	
	public NoSuchContract(String name) {
		this.name = name;
	}
	
	static public <T> T forContract(Class<T> contract) {
		return (T) Proxy.newProxyInstance(contract.getClassLoader(), new Class[] {contract}, new NoSuchContract(contract.getName()));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("toString"))
			return name;
		if (method.getName().equals("hashCode"))
			return System.identityHashCode(proxy);
		if (method.getName().equals("equals"))
			return proxy == args[0];
		System.out.println("There is no service for " + method);
		// Contract methods are expected to take the EvalContext first and the IdempotentHandler
		// last; for a method bar declared in a.B, the failure text is "There is no service for
		// a.B:bar".
		EvalContext cx = (EvalContext)args[0];
		IdempotentHandler ih = (IdempotentHandler)args[args.length-1];
		ih.failure(cx, "There is no service for " + method.getDeclaringClass().getName() + ":" + method.getName());
		return null;
	}

	@Override
	public String toString() {
		return "there is no contract bound for " + name;
	}
}
