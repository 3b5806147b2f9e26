/*
 * Unmarshal traverser that, once the inherited ret list holds the decoded arguments, calls the
 * target method on svc through the Dispatcher. Any throwable is unwrapped, logged, and reported to
 * the last argument when that is an IdempotentHandler, with the first argument taken as the
 * EvalContext; the call then returns null instead of throwing.
 */
package org.rallavan.ziwsh.jvm;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.DispatchingTraverser;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.zinutils.exceptions.WrappedException;

public class DispatcherTraverser<T> extends UnmarshalTraverser implements DispatchingTraverser {
	private static final Logger logger = LoggerFactory.getLogger("Ziwsh");
	protected final T svc;
	private final Method method;
	private final Dispatcher dispatcher;

	public DispatcherTraverser(T svc, Method method, EvalContext cx, CollectionState state, Dispatcher dispatcher) {
		super(cx, state);
		this.svc = svc;
		this.method = method;
		this.dispatcher = dispatcher;
	}

	@Override
	public Object dispatch() {
		// Stays null whenever the invocation fails, so callers cannot tell a failure from a null
		// result by the return value alone.
		Object rets = null;
		try {
			logger.debug("Invoking " + svc.getClass().getName() + "." + method.getName() + " on " + ret.size()
					+ " args");
			// ret.toArray() passes the arguments in the order they were traversed.
			rets = dispatcher.invoke(svc, method, ret.toArray());
		} catch (Throwable t) {
			t = WrappedException.unwrapThrowable(t);
			logger.error(
					"error invoking " + svc.getClass().getName() + "." + method.getName() + " on " + ret.size() + " args",
					t);
			// Report the failure back if the last argument is a handler
			Object ih = ret.get(ret.size() - 1);
			if (ih instanceof IdempotentHandler) {
				((IdempotentHandler) ih).failure((EvalContext) ret.get(0), t.toString());
			}
		}
		return rets;
	}
}
