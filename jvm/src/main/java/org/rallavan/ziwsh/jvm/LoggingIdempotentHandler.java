/*
 * Reports outcomes of idempotent calls only as info lines on the IdemHandler logger; the context
 * argument is ignored in both cases.
 */
package org.rallavan.ziwsh.jvm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;

public class LoggingIdempotentHandler implements IdempotentHandler {
	private static final Logger logger = LoggerFactory.getLogger("IdemHandler");
	public void success(EvalContext cx) {
		logger.info("success");
	}
	@Override
	public void failure(EvalContext cx, Object error) {
		logger.info("failure: " + error);
	}
}
