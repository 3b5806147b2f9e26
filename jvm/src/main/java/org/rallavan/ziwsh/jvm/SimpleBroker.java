/*
 * Broker whose beachheads are JsonBeachheads built from one fixed EvalContextFactory, the peer
 * name and the sender, with null passed for the first and last arguments.
 */
package org.rallavan.ziwsh.jvm;

import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.EvalContextFactory;
import org.rallavan.ziwsh.intf.JsonSender;
import org.rallavan.ziwsh.intf.Param;

public class SimpleBroker extends AbstractBroker {
	private final EvalContextFactory factory;

	public SimpleBroker(@Param(value="factory") EvalContextFactory factory) {
		this.factory = factory;
		
	}

	public EvalContextFactory creator() {
		return factory;
	}

	@Override
	public ClassLoader getClassLoader() {
		// Uses the loader of the runtime class, so a subclass reports its own loader.
		return this.getClass().getClassLoader();
	}

	@Override
	protected Beachhead makeBeachhead(JsonSender sender, String peerName) {
		return new JsonBeachhead(null, factory, peerName, sender, this, null);
	}
}
