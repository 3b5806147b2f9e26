package org.rallavan.cbtxstore.gls;

import java.util.ArrayList;
import java.util.List;

import org.torsarix.jvm.FLEvalContext;
import org.zinutils.exceptions.WrappedException;

// Stand-in for the hosting platform: only the members that this project calls.
// A unit of work: what is queued on it runs when it is enacted. It is the context the torsarix code it runs is given.
public class GLUnitOfWork extends FLEvalContext {
	private final List<Runnable> queued = new ArrayList<>();
	private RuntimeException failure;

	public void queue(Runnable work) {
		queued.add(work);
	}

	public void enact() {
		try {
			for (Runnable r : queued)
				r.run();
		} catch (Throwable t) {
			failure = WrappedException.wrap(t);
		}
	}

	// The work has run by now: this only reports a failure
	public void waitForResult() {
		if (failure != null)
			throw failure;
	}
}
