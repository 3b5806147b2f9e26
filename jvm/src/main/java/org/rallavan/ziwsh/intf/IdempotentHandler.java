/*
 * Success or failure callback; its default name is the implementing class's name.
 */
package org.rallavan.ziwsh.intf;

public interface IdempotentHandler {
	void success(EvalContext cx);

	void failure(EvalContext cx, Object error);

	default Object name() {
		return getClass().getName();
	}
}
