package org.rallavan.ziwsh.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.rallavan.ziwsh.example.Example.Greeter;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.jvm.SimpleBroker;
import org.torsarix.jvm.FLEvalContext;

public class ConnectionTest {
	protected int port;
	protected ExampleHost host;
	// What the service was called with, and the handlers it kept
	protected final List<String> greeted = new CopyOnWriteArrayList<>();
	protected final List<IdempotentHandler> kept = new CopyOnWriteArrayList<>();

	public static class Handler implements IdempotentHandler {
		final List<String> heard = new CopyOnWriteArrayList<>();
		final CountDownLatch answered = new CountDownLatch(1);

		@Override
		public void success(EvalContext cx) {
			heard.add("success");
			answered.countDown();
		}

		@Override
		public void failure(EvalContext cx, Object error) {
			heard.add("failure: " + error);
			answered.countDown();
		}

		List<String> await() throws InterruptedException {
			answered.await(5, TimeUnit.SECONDS);
			return heard;
		}
	}

	@Before
	public void start() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		host = new ExampleHost(port, null);
		// "keep" keeps the handler, a name answers as itself, "" fails
		host.broker.register(Greeter.class, (cx, name, h) -> {
			greeted.add(name);
			if (name.equals("keep"))
				kept.add(h);
			else if (name.isEmpty())
				h.failure(cx, "nobody");
			else
				h.success(cx);
		});
		host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	protected SimpleBroker client(String token) {
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		client.connectBeachhead(URI.create("ws://localhost:" + port + "/ziwsh?token=" + token + "&secret=s"), null);
		return client;
	}

	protected List<String> greet(SimpleBroker client, String name) throws InterruptedException {
		Handler h = new Handler();
		client.require(Greeter.class).greet(new FLEvalContext(), name, h);
		return h.await();
	}

	@Test
	public void aClientConnectsWithGreetings() {
		assertTrue(client("t1").successfullyConnected());
	}

	@Test
	public void aRemoteCallGoesRoundTheSocket() throws Exception {
		SimpleBroker client = client("t1");
		assertEquals(List.of("success"), greet(client, "world"));
		assertEquals(List.of("failure: nobody"), greet(client, ""));
		assertEquals(List.of("world", ""), greeted);
	}

	protected void awaitKept(int n) throws InterruptedException {
		for (int i = 0; i < 500 && kept.size() < n; i++)
			Thread.sleep(10);
	}

	@Test
	public void twoClientsEachGetTheirOwnReplies() throws Exception {
		Handler h1 = new Handler(), h2 = new Handler();
		client("t1").require(Greeter.class).greet(new FLEvalContext(), "keep", h1);
		awaitKept(1);
		client("t2").require(Greeter.class).greet(new FLEvalContext(), "keep", h2);
		awaitKept(2);
		kept.get(1).failure(null, "second");
		kept.get(0).success(null);
		assertEquals(List.of("success"), h1.await());
		assertEquals(List.of("failure: second"), h2.await());
	}
}
