/*
 * Keeps a registry of open web socket connections keyed by token string, each entry holding the
 * connection's secret, its responder and a server-side JsonBeachhead. remember builds the
 * beachhead and stores the entry. The two find methods look the entry up again, either from a
 * SecurityToken or from the raw token string.
 */
package org.rallavan.ziwsh.grizzly;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.paas.interfaces.SecurityToken;
import org.rallavan.ziwsh.intf.Beachhead;
import org.rallavan.ziwsh.intf.EntryId;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.Param;
import org.rallavan.ziwsh.intf.WSResponder;
import org.rallavan.ziwsh.intf.WebSocketFinder;
import org.rallavan.ziwsh.intf.ZiwshBroker;
import org.rallavan.ziwsh.jvm.JsonBeachhead;

public class GrizzlyConnectionStore implements WebSocketFinder {
	/**
	 * Pairs a connection's responder with its beachhead, so dispatch sends replies back over the
	 * same socket the text came in on.
	 */
	public class GrizzlyEntry implements Entry {
		private final String secret;
		private final Beachhead srvBeach;
		private final WSResponder responder;
	
		public GrizzlyEntry(String secret, WSResponder responder, Beachhead srvBeach) {
			this.secret = secret;
			this.responder = responder;
			this.srvBeach = srvBeach;
		}
		
		@Override
		public Beachhead beachhead() {
			return srvBeach;
		}

		@Override
		public WSResponder responder() {
			return responder;
		}

		@Override
		public boolean secretIs(String secret) {
			// Exact, case-sensitive match; a null argument yields false.
			return this.secret.equals(secret);
		}
		
		@Override
		public void dispatch(EvalContext cx, String text) {
			srvBeach.dispatch(cx, text, responder);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger("Grizzly");
	private final Map<String, GrizzlyEntry> handlers = new TreeMap<>();
	private final ZiwshBroker zb;
	private final ClassLoader loader = GrizzlyConnectionStore.class.getClassLoader();

	public GrizzlyConnectionStore(@Param("broker") ZiwshBroker zb) {
		this.zb = zb;
	}

	/**
	 * The tok argument must be a SecurityToken or the cast throws ClassCastException; remembering
	 * the same token twice replaces the earlier entry.
	 */
	public void remember(EvalContext cx, EntryId tok, String secret, WSResponder responder) {
		SecurityToken st = (SecurityToken) tok;
		// The store passes itself as the finder, so the beachhead can look up other connections
		// through it.
		Beachhead srvBeach = new JsonBeachhead(this, zb.creator(), "srv", responder, zb, null, loader);
		logger.info("Remembering web socket connection" + st.getToken());
		handlers.put(st.getToken(), new GrizzlyEntry(secret, responder, srvBeach));
	}

	@Override
	public Entry find(EntryId tok) {
		SecurityToken st = (SecurityToken) tok;
		// Returns null when no connection was remembered under this token.
		return handlers.get(st.getToken());
	}

	@Override
	public Entry find(String tok) {
		logger.info("Trying to find web socket for " + tok);
		return handlers.get(tok);
	}

}
