package org.rallavan.ziwsh.intf;

/**
 * Handed out by beginFields; each value must follow a field call that names it.
 */
public interface FieldsMarshaller extends MarshallingTraverser {
	// The next value goes into this field
	void field(String fld);
}
