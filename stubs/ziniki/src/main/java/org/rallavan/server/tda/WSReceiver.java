package org.rallavan.server.tda;

import org.rallavan.ziwsh.intf.WSResponder;

// Stand-in for the hosting platform: only the members that this project calls.
// What the web server tells about one websocket connection.
public interface WSReceiver {
	void open(WSResponder responder);

	void onText(WSResponder responder, String text);

	void close(Object responder);

	void error();
}
