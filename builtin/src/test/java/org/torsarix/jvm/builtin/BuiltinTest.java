/*
 * Tests the list builtins, the Ajax data types and a data object carried between two brokers, all
 * through one evaluation context; list and full convert between Java lists and Cons cells, and
 * call evaluates a function lazily before full forces the result.
 */
package org.torsarix.jvm.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.cross;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.head;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.last;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.map;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.safeHead;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.safeTail;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.sing;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.tail;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.transpose;
import org.torsarix.jvm.fl.CallEval;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.jvm.JsonBeachhead;
import org.rallavan.ziwsh.jvm.LoggingIdempotentHandler;
import org.rallavan.ziwsh.jvm.SimpleBroker;

public class BuiltinTest {
	private final FLEvalContext cx = new FLEvalContext();

	// Builds a list of Cons cells, with lists given as Java lists turned into Cons cells too
	private Object list(Object... elts) {
		// Starts from Nil and prepends from the last element backwards, so list(1, 2) builds
		// Cons(1, Cons(2, Nil)) in the given order.
		Object ret = Nil.eval(cx, new Object[0]);
		for (int i = elts.length - 1; i >= 0; i--) {
			// Nested Java lists become Cons lists too, so list(List.of(1, 2), List.of(3)) is a
			// list of two lists.
			Object e = elts[i] instanceof List ? list(((List<?>) elts[i]).toArray()) : elts[i];
			ret = Cons.eval(cx, new Object[] { e, ret });
		}
		return ret;
	}

	// Evaluates fully: lists become Java lists and errors their message
	private Object full(Object o) {
		// The outer value may be a closure, as every result of call is, so it is forced before
		// being inspected.
		o = cx.head(o);
		if (o instanceof FLError)
			return "error: " + ((FieldsContainerWrapper) o).get("message");
		// Anything that is neither kind of list, such as a number or a Duration, comes back as it
		// is.
		if (!cx.isA(o, "Cons") && !cx.isA(o, "Nil"))
			return o;
		List<Object> ret = new ArrayList<>();
		// Each tail is forced with head because a function may leave a closure there, as
		// concatLists does.
		for (; cx.isA(o, "Cons"); o = cx.head(cx.field(o, "tail")))
			ret.add(full(cx.field(o, "head")));
		return ret;
	}

	private Object call(Class<?> fn, Object... args) {
		// Wrapping the call in a closure makes the function run only when full forces it, as a
		// lazy call would.
		return full(cx.closure(new CallEval(fn), args));
	}

	@Test
	public void listFunctionsGiveTheirValues() {
		assertEquals(1, call(head.class, list(1, 2)));
		assertEquals(List.of(2, 3), call(tail.class, list(1, 2, 3)));
		assertEquals(1, call(safeHead.class, 0, list(1, 2)));
		assertEquals(List.of(2), call(safeTail.class, list(1, 2)));
		assertEquals(3, call(last.class, list(1, 2, 3)));
		// A curry of arity 1 with no captured arguments, so map applies sing to each element: 1
		// gives [1] and 2 gives [2].
		assertEquals(List.of(List.of(1), List.of(2)), call(map.class, cx.curry(1, new CallEval(sing.class), new Object[0]), list(1, 2)));
		assertEquals(List.of(7), call(sing.class, 7));
		assertEquals(List.of(List.of(1, 3), List.of(2, 3)), call(cross.class, list(List.of(1, 2), List.of(3))));
		// The short row is filled with the given 0: [[1,2],[3]] becomes [[1,3],[2,0]].
		assertEquals(List.of(List.of(1, 3), List.of(2, 0)), call(transpose.class, 0, list(List.of(1, 2), List.of(3))));
	}

	@Test
	public void emptyListsAndNonListsGiveDefaultsOrErrorValues() {
		Object nil = list();
		assertEquals("error: empty list", call(head.class, nil));
		assertEquals("error: empty list", call(tail.class, nil));
		assertEquals("error: empty list", call(last.class, nil));
		assertEquals(0, call(safeHead.class, 0, nil));
		assertEquals(List.of(), call(safeTail.class, nil));
		assertEquals(List.of(), call(cross.class, nil));
		assertEquals(List.of(), call(transpose.class, 0, nil));
		// A number where a list is expected matches no case and gives the error value rather than
		// an exception.
		assertEquals("error: no matching case", call(head.class, 42));
		assertEquals("error: no matching case", call(map.class, new CallEval(sing.class), "x"));
	}

	@Test
	public void ajaxDataTypesKeepTheirFields() {
		// The arguments are positional: field, value, values.
		AjaxHeader h = (AjaxHeader) AjaxHeader.eval(cx, new Object[] { "Accept", "json", list("a") });
		assertEquals("Accept", h._field_field(cx, null));
		assertEquals("json", h._field_value(cx, null));
		assertEquals(List.of("a"), full(h._field_values(cx, null)));
		AjaxMessage m = (AjaxMessage) AjaxMessage.eval(cx, new Object[] { list(h), "body" });
		assertEquals(List.of(h), full(m._field_headers(cx, null)));
		assertEquals("body", m._field_body(cx, null));
		AjaxOptions o = (AjaxOptions) AjaxOptions.eval(cx, new Object[0]);
		// Built with no arguments, the options carry defaults; the durations are forced with head
		// because the accessors may hand back unevaluated values.
		assertEquals("", o._field_idempotentHeader(cx, null));
		assertEquals(Duration.ofSeconds(30), cx.head(o._field_timeout(cx, null)));
		assertEquals(Duration.ofSeconds(60), cx.head(o._field_subscribeRepeat(cx, null)));
		assertTrue(h._areYouA(cx, "AjaxHeader") && m._areYouA(cx, "AjaxMessage") && o._areYouA(cx, "AjaxOptions"));
		assertFalse(h._areYouA(cx, "AjaxMessage") || m._areYouA(cx, "AjaxOptions") || o._areYouA(cx, "AjaxHeader"));
	}

	public interface Headers {
		void take(EvalContext cx, AjaxHeader h, IdempotentHandler ih);
	}

	@Test
	public void aDataObjectCrossesTheWire() {
		List<String> sent = new ArrayList<>();
		// The client's outgoing JSON is collected in sent rather than written to a socket, so the
		// server side can be fed it by hand.
		SimpleBroker client = new SimpleBroker(FLEvalContext::new);
		client.connectBeachhead("srv", sent::add);
		client.require(Headers.class).take(cx, (AjaxHeader) AjaxHeader.eval(cx, new Object[] { "Accept", "json", list("a", "b") }), new LoggingIdempotentHandler());

		List<Object> got = new ArrayList<>();
		SimpleBroker server = new SimpleBroker(FLEvalContext::new);
		server.register(Headers.class, (scx, h, ih) -> got.add(h));
		// A responder under the name "cli" that drops whatever the server replies.
		WSResponder replyTo = new WSResponder() {
			public void send(String json) {
			}

			public String dessicated() {
				return "cli";
			}
		};
		// Feeding the first captured message to a beachhead on the server broker delivers the call
		// to the registered Headers implementation.
		new JsonBeachhead(null, FLEvalContext::new, "cli", replyTo, server, null).dispatch(null, sent.get(0), replyTo);
		AjaxHeader h = (AjaxHeader) got.get(0);
		// The values field arrives as a list that full turns back into [a, b].
		assertEquals(Arrays.asList("Accept", "json", List.of("a", "b")), Arrays.asList(h.get("field"), h.get("value"), full(h.get("values"))));
	}
}
