/*
 * Hands out what calls need (dispatcher, loader, contexts, unmarshallers) and maps idempotent
 * handlers to and from string handles.
 */
package org.rallavan.ziwsh.intf;

public interface ZiwshBroker {
	String brokerName();

	Dispatcher getDispatcher();

	ClassLoader getClassLoader();

	EvalContextFactory creator();

	Unmarshaller unmarshalTo(String contract);

	String uniqueHandler(IdempotentHandler handler);

	IdempotentHandler currentIdem(String handle);
}
