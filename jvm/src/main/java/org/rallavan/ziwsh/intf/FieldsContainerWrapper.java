package org.rallavan.ziwsh.intf;

import java.util.Set;

/**
 * A data object of named fields.
 */
public interface FieldsContainerWrapper {
	Object get(String fld);

	/**
	 * Called once per field while unmarshalling. Implementations need a public no-argument
	 * constructor or one that takes the context.
	 */
	void set(String fld, Object val);

	Set<String> fields();
}
