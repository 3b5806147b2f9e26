/*
 * Exercises broker calls end to end. It covers local dispatch to a registered service, the failure
 * reported when none is registered, and the single invoke message a remote call produces. It also
 * covers how JsonBeachhead handles incoming invoke, idem and greetings messages. Wire records
 * every JSON string sent, so messages can be compared exactly, and Handler records every success
 * or failure it hears. Later tests check that a repeated list travels once and comes back as a
 * reference, and that handles of remote handlers route replies back to their connection.
 */
package org.rallavan.ziwsh.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.glassfish.grizzly.http.HttpHeader;
import org.junit.Test;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.WSResponder;

public class BrokerTest {
	/**
	 * Its parameters span most value kinds ObjectMarshaller handles (not Long, Wireable or data
	 * objects) in one call.
	 */
	public interface Echo {
		void call(EvalContext cx, String s, int n, boolean t, boolean f, double d, List<String> l, Map<String, String> m, Date when, URI where, IdempotentHandler h);
	}

	/**
	 * Two lists of the same type, so one instance can be passed twice to test references.
	 */
	public interface Pair {
		void pair(EvalContext cx, List<String> a, List<String> b, IdempotentHandler h);
	}

	/**
	 * A map of mixed values before two lists, to check that values survive the trip and that a
	 * later reference still names the right value.
	 */
	public interface Levels {
		void set(EvalContext cx, Map<String, Object> levels, List<String> a, List<String> b, IdempotentHandler h);
	}

	/**
	 * Minimal context whose loader is the one that loaded Cx.
	 */
	public static class Cx implements EvalContext {
		@Override
		public ClassLoader getLoader() {
			return getClass().getClassLoader();
		}
	}

	// Records the arguments; "boom" throws, "hold" keeps the handler, anything else succeeds
	static class EchoService implements Echo {
		/**
		 * Holds the ten values before the handler, context first, so tests compare subList(0, 10),
		 * or subList(1, 10) to skip the context.
		 */
		final List<Object> got = new ArrayList<>();
		IdempotentHandler held;

		@Override
		public void call(EvalContext cx, String s, int n, boolean t, boolean f, double d, List<String> l, Map<String, String> m, Date when, URI where, IdempotentHandler h) {
			got.addAll(Arrays.asList(cx, s, n, t, f, d, l, m, when, where));
			// The exception thrown here is what the first test expects the handler to hear as a
			// failure.
			if (s.equals("boom"))
				throw new IllegalStateException("boom");
			// A held handler stays unanswered, so a test can reply to it later or pass it on.
			if (s.equals("hold"))
				held = h;
			else
				h.success(cx);
		}
	}

	public static class Handler implements IdempotentHandler {
		final List<String> heard = new ArrayList<>();

		@Override
		public void success(EvalContext cx) {
			heard.add("success");
		}

		@Override
		public void failure(EvalContext cx, Object error) {
			heard.add("failure: " + error);
		}
	}

	static class Wire implements WSResponder {
		final List<String> sent = new ArrayList<>();

		@Override
		public void send(String json) {
			sent.add(json);
		}

		@Override
		public String dessicated() {
			return "wire";
		}
	}

	/**
	 * One instance serves as both the argument and the expected value; TreeMap gives it a fixed
	 * key order when marshalled.
	 */
	static final Map<String, String> map = new TreeMap<>(Map.of("k", "v"));
	/**
	 * Expected JSON for Echo.call with the fixed arguments, where %s takes the first string. Date
	 * and URI go as objects tagged with _clz, and the handler as its interface plus a handle;
	 * handler_1 is the handle these tests see for the first handler sent.
	 */
	static final String INVOKE = "{\"action\":\"invoke\",\"contract\":\"" + Echo.class.getName() + "\",\"method\":\"call\",\"args\":"
			+ "[\"%s\",3,true,false,2.5,[\"a\",\"b\"],{\"k\":\"v\"},{\"_clz\":\"_javaDate\",\"mstime\":1000},{\"_clz\":\"_uri\",\"uri\":\"ws://h/p\"},"
			+ "{\"_ihclz\":\"" + IdempotentHandler.class.getName() + "\",\"_ihid\":\"handler_1\"}]}";

	/**
	 * Uses the same fixed arguments that INVOKE encodes, so a call and its wire form line up.
	 */
	static void call(Echo e, EvalContext cx, String s, IdempotentHandler h) {
		e.call(cx, s, 3, true, false, 2.5, List.of("a", "b"), map, new Date(1000), URI.create("ws://h/p"), h);
	}

	/**
	 * A beachhead named name that writes to w; its first and last constructor arguments are null
	 * here.
	 */
	static JsonBeachhead beachhead(SimpleBroker b, String name, Wire w) {
		return new JsonBeachhead(null, Cx::new, name, w, b, null);
	}

	@Test
	public void aLocalCallReachesTheServiceAndItsHandlerAnswers() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		EchoService svc = new EchoService();
		b.register(Echo.class, svc);
		Cx cx = new Cx();
		Handler h = new Handler();
		call(b.require(Echo.class), cx, "hi", h);
		call(b.require(Echo.class), cx, "boom", h);
		// Two require calls give objects that are not equal, so a set holds both.
		assertEquals(2, new HashSet<>(List.of(b.require(Echo.class), b.require(Echo.class))).size());
		assertEquals(Arrays.asList(cx, "hi", 3, true, false, 2.5, List.of("a", "b"), map, new Date(1000), URI.create("ws://h/p")), svc.got.subList(0, 10));
		// The handler hears the error's text as the exception's toString form.
		assertEquals(Arrays.asList("success", "failure: java.lang.IllegalStateException: boom"), h.heard);
	}

	@Test
	public void aContractWithNoServiceReportsFailure() {
		Handler h = new Handler();
		Echo none = new SimpleBroker(Cx::new).require(Echo.class);
		// The proxy is at least equal to itself, so it can be found in a set.
		assertTrue(new HashSet<>(List.of(none)).contains(none));
		call(none, new Cx(), "hi", h);
		// With no service, the handler still gets exactly one failure, naming the contract and
		// method as Class:method.
		assertEquals(List.of("failure: There is no service for " + Echo.class.getName() + ":call"), h.heard);
	}

	@Test
	public void aRemoteCallGoesOutAsOneInvokeMessage() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		Wire w = new Wire();
		// With no local service but a beachhead connected, the call is written to w as exactly one
		// message.
		b.connectBeachhead("srv", w);
		call(b.require(Echo.class), new Cx(), "hi", new Handler());
		assertEquals(List.of(String.format(INVOKE, "hi")), w.sent);
	}

	@Test
	public void anIncomingInvokeCallsTheServiceAndItsHandlerRepliesWithAnIdem() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		EchoService svc = new EchoService();
		b.register(Echo.class, svc);
		Wire w = new Wire();
		// Index 0 of got is the context made on the receiving side, so the comparison starts at 1.
		beachhead(b, "cli", w).dispatch(null, String.format(INVOKE, "hi"), w);
		assertEquals(Arrays.asList("hi", 3, true, false, 2.5, List.of("a", "b"), map, new Date(1000), URI.create("ws://h/p")), svc.got.subList(1, 10));
		// A broker with no service replies over the same wire, so w holds a success idem and then
		// a failure idem naming the missing service.
		beachhead(new SimpleBroker(Cx::new), "cli", w).dispatch(null, String.format(INVOKE, "hi"), w);
		assertEquals(List.of("{\"action\":\"idem\",\"idem\":\"handler_1\",\"method\":\"success\",\"args\":[]}",
				"{\"action\":\"idem\",\"idem\":\"handler_1\",\"method\":\"failure\",\"args\":[\"There is no service for " + Echo.class.getName() + ":call\"]}"), w.sent);
	}

	@Test
	public void anIncomingIdemReachesTheHandlerItNames() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		Handler h = new Handler();
		// The name given out here is what an incoming idem must carry to reach h.
		String name = b.uniqueHandler(h);
		JsonBeachhead bh = beachhead(b, "srv", new Wire());
		bh.dispatch(null, "{\"action\":\"idem\",\"idem\":\"" + name + "\",\"method\":\"success\",\"args\":[]}", new Wire());
		// The first arg arrives as the error, so "bad" is heard as "failure: bad".
		bh.dispatch(null, "{\"action\":\"idem\",\"idem\":\"" + name + "\",\"method\":\"failure\",\"args\":[\"bad\"]}", new Wire());
		assertEquals(List.of("success", "failure: bad"), h.heard);
	}

	@Test
	public void aClientHandleIsAnsweredThroughItsClientBeachhead() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		b.register(Echo.class, new EchoService());
		Wire c1 = new Wire();
		JsonBeachhead bh = beachhead(b, "c1", c1);
		// Registering bh as client beachhead c1 makes handles prefixed "c1#" route back over c1.
		b.clientBeachhead("c1", bh);
		bh.dispatch(null, String.format(INVOKE, "hold"), c1);
		// An idem for c1#handler_1 arriving on another beachhead is sent on to c1 with the prefix
		// removed, as the assertion shows.
		beachhead(b, "other", new Wire()).dispatch(null, "{\"action\":\"idem\",\"idem\":\"c1#handler_1\",\"method\":\"success\",\"args\":[]}", new Wire());
		assertEquals(List.of("{\"action\":\"idem\",\"idem\":\"handler_1\",\"method\":\"success\",\"args\":[]}"), c1.sent);
	}

	@Test
	public void aHandlerFromAfarCanBeKeptInASetAndPassedOn() {
		SimpleBroker b = new SimpleBroker(Cx::new);
		EchoService svc = new EchoService();
		b.register(Echo.class, svc);
		Wire c1 = new Wire(), srv = new Wire();
		beachhead(b, "c1", c1).dispatch(null, String.format(INVOKE, "hold"), c1);
		// A handler rebuilt from a remote handle can be found again in a HashSet.
		assertTrue(new HashSet<>(List.of(svc.held)).contains(svc.held));
		b.connectBeachhead("srv", srv);
		b.require(Pair.class).pair(new Cx(), List.of(), List.of(), svc.held);
		// Passing it to another remote call sends nothing to c1, and srv receives it under the
		// same handle, handler_1.
		assertEquals(List.of(), c1.sent);
		assertTrue(srv.sent.get(0).endsWith("\"_ihid\":\"handler_1\"}]}"));
	}

	@Test
	public void theClientUpgradeRequestCarriesTheExtraHeaders() {
		// The client handshake built by ZiWSHProtocolHandler(true) carries the token and secret
		// headers with these literal values.
		HttpHeader request = new ZiWSHProtocolHandler(true).createClientHandShake(URI.create("ws://localhost:1/ziwsh")).composeHeaders().getHttpHeader();
		assertEquals(List.of("token", "secret"), List.of(request.getHeader("X-RALLAVAN-TOKEN"), request.getHeader("X-RALLAVAN-SECRET")));
	}

	@Test
	public void greetingsAreAnsweredWithConnected() {
		Wire w = new Wire();
		// Greetings need no broker state; the reply is a single connected message.
		beachhead(new SimpleBroker(Cx::new), "cli", w).dispatch(null, "{\"action\":\"greetings\"}", w);
		assertEquals(List.of("{\"action\":\"connected\"}"), w.sent);
	}

	@Test
	public void aListPassedTwiceGoesOnceAndComesBackAsAReference() {
		SimpleBroker a = new SimpleBroker(Cx::new);
		Wire w = new Wire();
		a.connectBeachhead("srv", w);
		List<String> l = List.of("x", "y");
		a.require(Pair.class).pair(new Cx(), l, l, new Handler());
		// The second occurrence goes out as {"_cycle":"_c1"}, naming the list sent first.
		assertTrue(w.sent.get(0).contains("[[\"x\",\"y\"],{\"_cycle\":\"_c1\"},"));
		List<Object> got = new ArrayList<>();
		SimpleBroker b = new SimpleBroker(Cx::new);
		b.register(Pair.class, (cx, x, y, h) -> got.addAll(List.of(x, y)));
		// Replaying the sent text on a fresh broker gives the service two lists, both equal to l.
		beachhead(b, "cli", w).dispatch(null, w.sent.get(0), w);
		assertEquals(List.of(l, l), got);
	}

	@Test
	public void aMapOfAnyValuesGoesOutAndTheReferencesAfterItNameTheRightValue() {
		SimpleBroker a = new SimpleBroker(Cx::new);
		Wire w = new Wire();
		a.connectBeachhead("srv", w);
		// Long, Double, String, Boolean and nested lists in one map; equality after the trip shows
		// each came back as the same type, e.g. 3L and not 3.
		Map<String, Object> levels = new TreeMap<>(Map.of("apples", 3L, "price", 19.99, "note", "x", "ok", true, "flags", List.of(true, false), "pears", List.of("p1", "p2")));
		List<String> l = List.of("q", "r");
		// The reference for the second l follows a map full of nested lists, so it must still
		// resolve to l and not to an earlier container.
		a.require(Levels.class).set(new Cx(), levels, l, l, new Handler());
		List<Object> got = new ArrayList<>();
		SimpleBroker b = new SimpleBroker(Cx::new);
		b.register(Levels.class, (cx, m, x, y, h) -> {
			got.addAll(List.of(m, x, y));
			h.success(cx);
		});
		beachhead(b, "cli", w).dispatch(null, w.sent.get(0), w);
		assertEquals(List.of(levels, l, l), got);
	}
}
