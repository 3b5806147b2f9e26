package org.rallavan.ziwsh.jvm;

import org.rallavan.ziwsh.intf.EvalContext;

/** This base traverser collects invocation arguments,
 * starting with the evaluation context as the first one.
 */
public class UnmarshalTraverser extends ListTraverser {

	public UnmarshalTraverser(EvalContext cx, CollectionState state) {
		super(cx, state);
		// Added before anything is collected, so the context is always element zero.
		ret.add(cx);
	}
}
