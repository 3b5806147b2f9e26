/*
 * Gathers call arguments behind the EvalContext that UnmarshalTraverser puts first, and on
 * dispatch hands the IdempotentHandler, the method name and that list as an array to
 * dispatcher.invokeName.
 */
package org.rallavan.ziwsh.jvm;

import org.rallavan.ziwsh.intf.Dispatcher;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;

public class RespondingTraverser extends UnmarshalTraverser {
	private final IdempotentHandler ih;
	protected final String method;
	private final Dispatcher dispatcher;

	public RespondingTraverser(IdempotentHandler ih, String method, EvalContext cx, CollectionState state, Dispatcher dispatcher) {
		super(cx, state);
		this.ih = ih;
		this.method = method;
		this.dispatcher = dispatcher;
	}

	public void dispatch() {
		dispatcher.invokeName(ih, method, ret.toArray());
	}
}
