package org.rallavan.ziwsh.jvm;

import org.rallavan.ziwsh.intf.MarshallingTraverser;

/**
 * Walks the arguments of a call into a traverser. When the first argument is the EvalContext, it
 * is left out: the traverser has its own.
 */
public class ArgListMarshaller {
	private final boolean everything;
	private final boolean hasContext;

	public ArgListMarshaller(boolean everything, boolean hasContext) {
		this.everything = everything;
		this.hasContext = hasContext;
	}

	public void marshal(MarshallingTraverser m, Object[] args) {
		ObjectMarshaller om = new ObjectMarshaller(m, everything);
		// With hasContext, args must hold at least the context. For example, three args send only
		// args[1] and args[2].
		for (int i = hasContext ? 1 : 0; i < args.length; i++)
			om.marshal(args[i]);
	}
}
