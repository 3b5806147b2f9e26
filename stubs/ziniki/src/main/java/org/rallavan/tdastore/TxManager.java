package org.rallavan.tdastore;

import org.rallavan.cbtxstore.gls.GLUnitOfWork;

// Stand-in for the hosting platform: only the members that this project calls.
public class TxManager {
	public GLUnitOfWork newUnit() {
		return new GLUnitOfWork();
	}
}
