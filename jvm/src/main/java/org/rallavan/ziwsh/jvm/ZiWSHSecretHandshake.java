package org.rallavan.ziwsh.jvm;

import java.net.URI;

import org.glassfish.grizzly.http.HttpContent;
import org.glassfish.grizzly.websockets.rfc6455.RFC6455HandShake;

public class ZiWSHSecretHandshake extends RFC6455HandShake {

	public ZiWSHSecretHandshake(URI uri) {
		super(uri);
	}

	@Override
	public HttpContent composeHeaders() {
		// The standard RFC 6455 headers are set first, and the two extra headers are added to the
		// client's upgrade request after them.
		HttpContent request = super.composeHeaders();
		request.getHttpHeader().setHeader("X-RALLAVAN-TOKEN", "token");
		request.getHttpHeader().setHeader("X-RALLAVAN-SECRET", "secret");
		return request;
	}

}
