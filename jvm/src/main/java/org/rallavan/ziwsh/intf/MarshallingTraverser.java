package org.rallavan.ziwsh.intf;

import java.net.URI;
import java.util.Date;

/**
 * Receives one value at a time; lists, maps and data objects open a child traverser that takes
 * their contents until complete.
 */
public interface MarshallingTraverser {
	// If o has been seen before, pass on a reference to it and answer true
	boolean handleCycle(Object o);

	/**
	 * Records o under as, so a later handleCycle for o passes on as instead.
	 */
	void circle(Object o, Object as);

	/**
	 * CollectingTraverser stores collectingAs under a fresh name from its state.
	 */
	void unpack(Object collectingAs);

	Object collectingAs();

	void complete();

	void string(String s);

	void uri(URI uri);

	void integer(Integer n);

	void longint(Long l);

	void bool(Boolean b);

	void real(Double d);

	void date(Date d);

	void wireable(Wireable o);

	void handler(IdempotentHandler handler);

	FieldsMarshaller beginFields(Class<? extends FieldsContainerWrapper> clz);

	MarshallingTraverser beginList();

	MarshallingTraverser beginMap();
}
