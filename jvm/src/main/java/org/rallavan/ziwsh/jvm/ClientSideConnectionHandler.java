/*
 * Grizzly websocket listener and connection completion handler for the client end of a connection.
 * onConnect completes completeFuture with TRUE and failed completes it with the error, so await
 * returns once connected, throws ExecutionException on failure, or TimeoutException after the
 * given wait. Each text message is handed to the attached beachhead with replyTo as the responder,
 * so attachBeachhead must be called before messages arrive. onClose forwards to replyTo, which
 * must be a ZiwshWebClient.
 */
package org.rallavan.ziwsh.jvm;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.glassfish.grizzly.CompletionHandler;
import org.glassfish.grizzly.Connection;
import org.glassfish.grizzly.impl.FutureImpl;
import org.glassfish.grizzly.utils.Futures;
import org.glassfish.grizzly.websockets.DataFrame;
import org.glassfish.grizzly.websockets.WebSocket;
import org.glassfish.grizzly.websockets.WebSocketAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.WSResponder;
import org.zinutils.exceptions.NotImplementedException;

public class ClientSideConnectionHandler extends WebSocketAdapter implements CompletionHandler<Connection> {
	/**
	 * A thread-safe future, shared between the Grizzly callbacks and whichever thread calls await.
	 */
	private final FutureImpl<Boolean> completeFuture = Futures.createSafeFuture();
	private static final Logger logger = LoggerFactory.getLogger("ZiWSH");
	private final WSResponder replyTo;
	private Beachhead beachhead;
	
	public ClientSideConnectionHandler(WSResponder replyTo) {
		this.replyTo = replyTo;
	}
	
	public void attachBeachhead(Beachhead server) {
		this.beachhead = server;
	}

	@Override
	public void onConnect(WebSocket socket) {
		super.onConnect(socket);
		completeFuture.result(Boolean.TRUE);
		logger.debug("connected with socket " + socket);
	}

	@Override
	public void onMessage(WebSocket socket, String text) {
		super.onMessage(socket, text);
		logger.debug("ziwsh read " + text);
		beachhead.dispatch(null, text, replyTo);
	}
	
	@Override
	public void onClose(WebSocket socket, DataFrame frame) {
		super.onClose(socket, frame);
		logger.info("ziwsh connection closed");
		((ZiwshWebClient)replyTo).onClose();
	}

	// Methods from CompletionHandler
	
	@Override
	public void completed(Connection connection) {
		logger.debug("connection completed");
	}

	public void cancelled() {
		logger.info("connection cancelled");
		throw new NotImplementedException();
	}

	public void failed(Throwable t) {
		logger.info("connection failed", t);
		completeFuture.failure(t);
	}

	@Override
	public void updated(Connection connection) {
		logger.info("connection updated");
		throw new NotImplementedException();
	}
	
	public void await(int cnt, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
	{
		logger.debug("awaiting connection for " + cnt + " " + unit);
		// The Boolean result is discarded; only completion, failure or timeout matters to the
		// caller.
		completeFuture.get(cnt, unit);
	}
}
