package org.rallavan.ziwsh.jvm;

import java.net.URI;

import org.glassfish.grizzly.websockets.HandShake;
import org.glassfish.grizzly.websockets.rfc6455.RFC6455Handler;

public class ZiWSHProtocolHandler extends RFC6455Handler {

	public ZiWSHProtocolHandler(boolean isMask) {
		super(isMask);
	}
	
	@Override
	public HandShake createClientHandShake(URI uri) {
		// Client connections use the handshake that adds the extra Rallavan headers.
		return new ZiWSHSecretHandshake(uri);
	}
}
