package org.rallavan.ziwsh.jvm;

/** Does nothing, but allows a Data object to be tagged as being a (JSON
 * serializable) "data" object.
 */
public interface IsData {

}
