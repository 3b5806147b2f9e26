package org.zinutils.exceptions;

// Stand-in for the outside utility library org.zinutils: only the members this project calls.
@SuppressWarnings("serial")
public class UtilException extends RuntimeException {
	public UtilException(String msg) {
		super(msg);
	}
}
