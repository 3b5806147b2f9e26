package org.rallavan.ziwsh.jvm;

import java.util.ArrayList;
import java.util.List;

import org.rallavan.ziwsh.intf.EvalContext;

/** This is a CollectingTraverser that gathers into a list.
 * 
 * The concept here is that we collect an object N and then call collect with it.
 * This gives an accumulating list of N's in "ret", which is a (Java) List.
 */
public class ListTraverser extends CollectingTraverser {
	/**
	 * Collected items are kept in arrival order. collectingAs and asList return this same list, so
	 * later collects show through any saved reference.
	 */
	protected final List<Object> ret;
	
	public ListTraverser(EvalContext cx, CollectionState state) {
		super(cx, state);
		ret = new ArrayList<Object>();
	}

	
	// This can be saved out and re-used to both collect more stuff and dispatch to a method
	@Override
	public Object collectingAs() {
		return ret;
	}
	
	
	// Get the internal list as it stands at the moment
	public List<Object> asList() {
		return ret;
	}

	@Override
	protected void collect(Object obj) {
		ret.add(obj);
	}
	
	@Override
	public void complete() {
		// do nothing by default
	}
}
