/*
 * Member-less marker type; WebSocketFinder looks entries up by one.
 */
package org.rallavan.ziwsh.intf;

public interface EntryId {
}
