package org.rallavan.ziwsh.jvm;

import java.lang.reflect.Method;

import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.Unmarshaller;
import org.zinutils.exceptions.NotImplementedException;
import org.zinutils.exceptions.WrappedException;

// This just calls a method on a POJO with the "normal" JVM semantics
// It returns a traverser which gathers up arguments and then invokes the method when "complete" has been called
public class UnmarshallerDispatcher<T> implements Unmarshaller {
	private final T svc;
	private final Dispatcher dispatcher;

	public UnmarshallerDispatcher(Class<T> clz, T svc, Dispatcher dispatcher) {
		this.svc = svc;
		this.dispatcher = dispatcher;
	}
	
	@Override
	public DispatchingTraverser begin(EvalContext cx, String clz, String method) {
		try {
			// Loaded through the service's class loader without initialising it. A name that
			// loader cannot see is rethrown wrapped.
			Class<?> clzz = Class.forName(clz, false, svc.getClass().getClassLoader());
			return begin(cx, clzz, method);
		} catch (Exception ex) {
			throw WrappedException.wrap(ex);
		}
	}

	public DispatchingTraverser begin(EvalContext cx, Class<?> clz, String method) {
		Method[] methods = clz.getDeclaredMethods();
		// Only methods declared directly on clz are searched, and the first matching name wins, so
		// overloads are not told apart. No match throws NotImplementedException.
		for (Method m : methods)
			if (m.getName().equals(method))
				return begin(cx, m);
		throw new NotImplementedException();
	}

	@Override
	public DispatchingTraverser begin(EvalContext cx, Method method) {
		return new DispatcherTraverser<T>(svc, method, cx, new CollectingState(), dispatcher);
	}

}
