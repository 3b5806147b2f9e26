package org.zinutils.exceptions;

// Stand-in for the outside utility library org.zinutils: only the members this project calls.
@SuppressWarnings("serial")
public class NotImplementedException extends RuntimeException {
	public NotImplementedException() {
		super("not implemented");
	}

	public NotImplementedException(String msg) {
		super(msg);
	}
}
