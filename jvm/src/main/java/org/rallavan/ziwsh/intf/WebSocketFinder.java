/*
 * Finds connection entries by EntryId or by string; an entry checks secrets and dispatches text.
 */
package org.rallavan.ziwsh.intf;

public interface WebSocketFinder {
	interface Entry {
		Beachhead beachhead();

		WSResponder responder();

		boolean secretIs(String secret);

		void dispatch(EvalContext cx, String text);
	}

	Entry find(EntryId tok);

	Entry find(String tok);
}
