/*
 * Starts a web socket host with a Greeter service, calls it twice from a client broker over a real
 * socket, waiting for each answer, then drops the connection and prints the results of cross and
 * transpose on [[1,2],[3]]; the host is stopped even when the client part throws.
 */
package org.rallavan.ziwsh.example;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.torsarix.jvm.FLEvalContext;
import org.torsarix.jvm.builtin.Cons;
import org.torsarix.jvm.builtin.Nil;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.cross;
import org.torsarix.jvm.builtin.PACKAGEFUNCTIONS.transpose;
import org.torsarix.jvm.fl.CallEval;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.IdempotentHandler;
import org.rallavan.ziwsh.jvm.SimpleBroker;

/**
 * Serves a Greeter on ws://localhost:PORT/ziwsh, calls it from a client broker over the socket,
 * and evaluates two list functions.
 */
public class Example {
	public interface Greeter {
		void greet(EvalContext cx, String name, IdempotentHandler h);
	}

	public static void main(String[] args) throws Exception {
		// The port comes from the first argument, or 18080 when none is given.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		ExampleHost host = new ExampleHost(port, null);
		host.broker.register(Greeter.class, (cx, name, h) -> {
			System.out.println("server: greeting " + name);
			// An empty name fails, so the second call shows the failure path.
			if (name.isEmpty())
				h.failure(cx, "nobody to greet");
			else
				h.success(cx);
		});
		host.start();
		try {
			SimpleBroker client = new SimpleBroker(FLEvalContext::new);
			// The token and secret go in the query string.
			client.connectBeachhead(URI.create("ws://localhost:" + port + "/ziwsh?token=t1&secret=s1"), null);
			System.out.println("client: connected " + client.successfullyConnected());
			for (String name : Arrays.asList("world", "")) {
				// A fresh latch for each call makes the loop wait for that call's answer, for at
				// most 5 seconds, before sending the next.
				CountDownLatch answered = new CountDownLatch(1);
				client.require(Greeter.class).greet(new FLEvalContext(), name, new IdempotentHandler() {
					public void success(EvalContext cx) {
						System.out.println("client: handler got success");
						answered.countDown();
					}

					public void failure(EvalContext cx, Object error) {
						System.out.println("client: handler got failure: " + error);
						answered.countDown();
					}
				});
				answered.await(5, TimeUnit.SECONDS);
			}
			client.dropBeachhead();

			FLEvalContext cx = new FLEvalContext();
			Object lists = list(cx, list(cx, 1, 2), list(cx, 3));
			// Prints [[1, 3], [2, 3]]: each element of the first list paired with each of the
			// second.
			System.out.println("cross [[1,2],[3]] = " + show(cx, cx.closure(new CallEval(cross.class), new Object[] { lists })));
			// Prints [[1, 3], [2, 0]]: the short row is filled with 0.
			System.out.println("transpose 0 [[1,2],[3]] = " + show(cx, cx.closure(new CallEval(transpose.class), new Object[] { 0, lists })));
		} finally {
			host.stop();
		}
	}

	private static Object list(FLEvalContext cx, Object... elts) {
		Object ret = Nil.eval(cx, new Object[0]);
		// Prepends from the last element so the order is kept; elements are not converted as the
		// test's list does.
		for (int i = elts.length - 1; i >= 0; i--)
			ret = Cons.eval(cx, new Object[] { elts[i], ret });
		return ret;
	}

	private static String show(FLEvalContext cx, Object o) {
		o = cx.head(o);
		if (!cx.isA(o, "Cons") && !cx.isA(o, "Nil"))
			return String.valueOf(o);
		List<String> elts = new ArrayList<>();
		// Each tail is forced with head, since it may be a closure.
		for (; cx.isA(o, "Cons"); o = cx.head(cx.field(o, "tail")))
			elts.add(show(cx, cx.field(o, "head")));
		return elts.toString();
	}
}
