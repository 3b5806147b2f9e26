package org.rallavan.ziwsh.jvm;

import java.net.URI;

import org.glassfish.grizzly.http.HttpResponsePacket;
import org.glassfish.grizzly.websockets.rfc6455.RFC6455HandShake;

public class ZiWSHSecretHandshake extends RFC6455HandShake {

	public ZiWSHSecretHandshake(URI uri) {
		super(uri);
	}

	@Override
	public void setHeaders(HttpResponsePacket response) {
		// The standard RFC 6455 headers are set first, and the two extra headers are added after
		// them.
		super.setHeaders(response);
		response.setHeader("X-RALLAVAN-TOKEN", "token");
		response.setHeader("X-RALLAVAN-SECRET", "secret");
	}

}
