/*
 * Runs a real host on a free port for each test and drives it with client brokers over web
 * sockets, checking round trips, replies kept for later, queued sending, closing, scheme checks,
 * TLS and rehydrated handlers. The Greeter service registered in start records each name in
 * greeted and keeps a handler in kept for "keep", so tests can answer later. Handler turns one
 * answer into a string and a latch; greet and awaitKept wait on these with time limits so a lost
 * answer fails an assertion rather than hanging the test.
 */
package org.rallavan.ziwsh.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.fasterxml.jackson.core.JsonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.rallavan.ziwsh.example.Example.Greeter;
import org.rallavan.ziwsh.intf.DessicatableHandler;
import org.rallavan.ziwsh.intf.Dessication;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.jvm.HandlerCreator;
import org.rallavan.ziwsh.jvm.JsonBeachhead;
import org.rallavan.ziwsh.jvm.SimpleBroker;
import org.rallavan.ziwsh.jvm.ZiwshWebClient;
import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.builtin.AjaxHeader;

public class ConnectionTest {
	/**
	 * Chosen free in start and reused if a test replaces the host.
	 */
	protected int port;
	protected ExampleHost host;
	// What the service was called with, and the handlers it kept
	protected final List<String> greeted = new CopyOnWriteArrayList<>();
	/**
	 * Written on server threads and read by the test thread, hence copy-on-write lists.
	 */
	protected final List<IdempotentHandler> kept = new CopyOnWriteArrayList<>();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Records one answer as "success" or "failure: " plus the error, and releases its latch so
	 * await returns.
	 */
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

		/**
		 * Returns after at most 5 seconds even with no answer, so a lost reply shows as an empty
		 * list in the assertion.
		 */
		List<String> await() throws InterruptedException {
			answered.await(5, TimeUnit.SECONDS);
			return heard;
		}
	}

	@Before
	public void start() throws Exception {
		// Binding port 0 picks a free port; the socket is closed at once so the host can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// A null SSL configuration gives a plain ws host.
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

	/**
	 * Each token is a separate connection on the server, which remembers it under that token.
	 */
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

	public interface Headers {
		void put(EvalContext cx, AjaxHeader hdr, IdempotentHandler h);
	}

	@Test
	public void aDataObjectReachesTheServiceOverTheSocket() throws Exception {
		List<AjaxHeader> got = new CopyOnWriteArrayList<>();
		// A second service on the same broker as Greeter.
		host.broker.register(Headers.class, (cx, hdr, h) -> {
			got.add(hdr);
			h.success(cx);
		});
		FLEvalContext cx = new FLEvalContext();
		Handler h = new Handler();
		// The values are passed as a plain Java list and arrive equal to one.
		client("t1").require(Headers.class).put(cx, (AjaxHeader) AjaxHeader.eval(cx, new Object[] { "Accept", "text/plain", List.of("text/plain", "text/html") }), h);
		assertEquals(List.of("success"), h.await());
		FieldsContainerWrapper hdr = got.get(0);
		assertEquals(List.of("Accept", "text/plain", List.of("text/plain", "text/html")), List.of(hdr.get("field"), hdr.get("value"), hdr.get("values")));
	}

	@Test
	public void aClientConnectsWithGreetings() {
		assertTrue(client("t1").successfullyConnected());
	}

	@Test
	public void aRemoteCallGoesRoundTheSocket() throws Exception {
		SimpleBroker client = client("t1");
		assertEquals(List.of("success"), greet(client, "world"));
		// The second call fails with the message the service gave, and both names were received in
		// order.
		assertEquals(List.of("failure: nobody"), greet(client, ""));
		assertEquals(List.of("world", ""), greeted);
	}

	/**
	 * Polls every 10 ms, up to 500 times or about 5 seconds, and returns quietly if the count is
	 * not reached.
	 */
	protected void awaitKept(int n) throws InterruptedException {
		for (int i = 0; i < 500 && kept.size() < n; i++)
			Thread.sleep(10);
	}

	@Test
	public void twoClientsEachGetTheirOwnReplies() throws Exception {
		Handler h1 = new Handler(), h2 = new Handler();
		// Each call waits until the server keeps its handler, so kept.get(0) belongs to t1 and
		// kept.get(1) to t2.
		client("t1").require(Greeter.class).greet(new FLEvalContext(), "keep", h1);
		awaitKept(1);
		client("t2").require(Greeter.class).greet(new FLEvalContext(), "keep", h2);
		awaitKept(2);
		// Answered in reverse order; each answer still reaches only the client that asked.
		kept.get(1).failure(null, "second");
		kept.get(0).success(null);
		assertEquals(List.of("success"), h1.await());
		assertEquals(List.of("failure: second"), h2.await());
	}

	@Test
	public void messagesSentBeforeConnectedAreQueuedAndGoOutInOrder() throws Exception {
		// The beachhead is wired by hand so calls can be made before the socket connects.
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		ZiwshWebClient zwc = new ZiwshWebClient(client, URI.create("ws://localhost:" + port + "/ziwsh?token=t1&secret=s"), null);
		JsonBeachhead bh = new JsonBeachhead(null, FLEvalContext::new, "srv", zwc, client, null);
		client.beachhead(bh);
		zwc.attachBeachhead(bh);
		Handler h1 = new Handler(), h2 = new Handler();
		client.require(Greeter.class).greet(new FLEvalContext(), "first", h1);
		client.require(Greeter.class).greet(new FLEvalContext(), "second", h2);
		// Only now does the connection start; both queued calls must then go out in the order
		// made.
		zwc.connectionProtocol();
		assertEquals(List.of("success"), h1.await());
		assertEquals(List.of("success"), h2.await());
		assertEquals(List.of("first", "second"), greeted);
	}

	// Every thread started since before has ended, at most two seconds each
	protected static boolean threadsEnded(Set<Thread> before) throws InterruptedException {
		// Each thread started since the snapshot gets up to two seconds to end.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(2000);
		return before.containsAll(Thread.getAllStackTraces().keySet());
	}

	@Test
	public void droppingOrClosingClosesTheWebClient() throws Exception {
		// Snapshot taken before the client exists, so any thread it starts counts as new.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		ZiwshWebClient zwc = (ZiwshWebClient) client.connectBeachhead(URI.create("ws://localhost:" + port + "/ziwsh?token=t1&secret=s"), null);
		client.dropBeachhead();
		// Dropping the beachhead closes the web client and leaves the broker without one, and no
		// thread started by it survives.
		assertFalse(zwc.isOpen() || client.hasBeachhead());
		assertTrue(threadsEnded(before));
		SimpleBroker other = new SimpleBroker(FLEvalContext::new);
		ZiwshWebClient c1 = (ZiwshWebClient) other.connectBeachhead(URI.create("ws://localhost:" + port + "/ziwsh?token=t2&secret=s"), null);
		// A second beachhead registered under "c1" on the same web client; closing the broker must
		// close that client as well.
		other.clientBeachhead("c1", new JsonBeachhead(null, FLEvalContext::new, "c1", c1, other, null));
		other.close();
		assertFalse(c1.isOpen());
	}

	@Test
	public void theSchemeMustMatchTheConfigurationAndNoListenerFails() throws Exception {
		// A client-mode TLS configuration using the default context.
		SSLEngineConfigurator config = new SSLEngineConfigurator(SSLContext.getDefault(), true, false, false);
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		// Using wss against the plain host fails, and so does ws with a TLS configuration.
		assertThrows(RuntimeException.class, () -> client.connectBeachhead(URI.create("wss://localhost:" + port + "/ziwsh"), null));
		assertThrows(RuntimeException.class, () -> client.connectBeachhead(URI.create("ws://localhost:" + port + "/ziwsh"), config));
		// With the host stopped, connecting fails without leaving threads behind; the host is
		// restarted so the @After stop still has a running host.
		host.stop();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertThrows(RuntimeException.class, () -> client("t1"));
		assertTrue(threadsEnded(before));
		host.start();
	}

	@Test
	public void aRemoteCallGoesRoundATlsSocket() throws Exception {
		File ks = tmp.newFile("ks.p12");
		// Removed so keytool writes a new keystore at that path.
		ks.delete();
		// A self-signed RSA key pair for CN=localhost, valid for one day, in a PKCS12 store.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ziwsh", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-validity", "1", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as the client's trust store, so the client trusts the self-signed
		// certificate.
		tmf.init(store);
		SSLContext server = SSLContext.getInstance("TLS"), trusting = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		trusting.init(null, tmf.getTrustManagers(), null);
		// The plain host is replaced on the same port by a TLS host, which has its own broker and
		// so needs Greeter registered again.
		host.stop();
		host = new ExampleHost(port, new SSLEngineConfigurator(server, false, false, false));
		host.broker.register(Greeter.class, (cx, name, h) -> h.success(cx));
		host.start();
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		client.connectBeachhead(URI.create("wss://localhost:" + port + "/ziwsh?token=t1&secret=s"), new SSLEngineConfigurator(trusting, true, false, false));
		assertEquals(List.of("success"), greet(client, "tls"));
	}

	@Test
	public void aServerSideHandlerIsDessicatedAndHydratedAgain() throws Exception {
		Handler h = new Handler();
		client("t1").require(Greeter.class).greet(new FLEvalContext(), "keep", h);
		awaitKept(1);
		// The kept server-side handler reduces to a record naming the websocket token t1 and the
		// remote handler name handler_1.
		Dessication d = ((DessicatableHandler) kept.get(0))._dessication();
		assertEquals(List.of("t1", "handler_1"), List.of(d.get("_websocket"), d.get("_remoteName")));
		// Rebuilding the handler from that record and answering through it still reaches the
		// client's handler.
		new HandlerCreator(host.connStore, host.broker.getDispatcher(), host.broker, getClass().getClassLoader(), new JsonFactory(), null).hydrate(d).success(null);
		assertEquals(List.of("success"), h.await());
	}
}
