/*
 * Converts between Jackson token streams, plain trees and `MarshallingTraverser` calls. The static
 * `readObject` and `readList` consume tokens into nested `TreeMap`s and `ArrayList`s, storing
 * integers as `Long` and floats as `Double`. `unmarshal` walks such a tree and replays it on a
 * traverser. A map holding "_cycle" becomes a cycle reference, a map without "_clz" becomes a
 * generic map, an underscore "_clz" picks a special type, and any other "_clz" names a
 * `FieldsContainerWrapper` class to load. Each new container is announced to its parent with
 * `unpack(collectingAs())` before its contents are sent.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.rallavan.ziwsh.intf.EvalContext;
import org.rallavan.ziwsh.intf.FieldsContainerWrapper;
import org.rallavan.ziwsh.intf.FieldsMarshaller;
import org.rallavan.ziwsh.intf.MarshallingTraverser;
import org.zinutils.exceptions.NotImplementedException;

public class JsonExtractor {
	private final static Logger logger = LoggerFactory.getLogger("ZiWSH");
	private final ClassLoader classLoader;
	/**
	 * When true, every key is passed on; when false, keys starting with "_" are dropped except
	 * "_id", "_type", "_version" and "_clz".
	 */
	private final boolean everything;

	/**
	 * The parser must sit just after a START_OBJECT; reads through the matching END_OBJECT. Keys
	 * come out sorted, a repeated key keeps its last value, and a JSON null reaches the default
	 * branch and throws.
	 */
	public static Map<String, Object> readObject(JsonParser jp) throws IOException {
		Map<String, Object> curr = new TreeMap<>();
		JsonToken tok;
		while ((tok = jp.nextToken()) != JsonToken.END_OBJECT) {
			if (tok != JsonToken.FIELD_NAME)
				throw new RuntimeException("Should have been a field name");
			String afn = jp.getCurrentName();
			tok = jp.nextToken();
			switch (tok) {
			case VALUE_TRUE: {
				curr.put(afn, true);
				break;
			}
			case VALUE_FALSE: {
				curr.put(afn,  false);
				break;
			}
			case VALUE_STRING: {
				curr.put(afn, jp.getText());
				break;
			}
			case VALUE_NUMBER_INT: {
				// Read as `Long` so 64-bit values survive; narrowing happens later in
				// `unmarshalMap`.
				curr.put(afn, jp.getLongValue());
				break;
			}
			case VALUE_NUMBER_FLOAT: {
				curr.put(afn, jp.getDoubleValue());
				break;
			}
			case START_OBJECT: {
				Map<String,Object> ret = readObject(jp);
				curr.put(afn,  ret);
				break;
			}
			case START_ARRAY: {
				List<Object> ret = readList(jp);
				curr.put(afn,  ret);
				break;
			}
			default:
				throw new NotImplementedException("can't handle " + tok);
			}
		}
		return curr;
	}

	/**
	 * The parser must sit just after a START_ARRAY; element order is kept, and nested containers
	 * are read recursively.
	 */
	public static List<Object> readList(JsonParser jp) throws IOException {
		List<Object> ret = new ArrayList<>();
		JsonToken tok;
		while ((tok = jp.nextToken()) != JsonToken.END_ARRAY) {
			switch (tok) {
			case VALUE_TRUE:
				ret.add(true);
				break;
			case VALUE_FALSE:
				ret.add(false);
				break;
			case VALUE_STRING:
				ret.add(jp.getText());
				break;
			case VALUE_NUMBER_INT:
				ret.add(jp.getLongValue());
				break;
			case VALUE_NUMBER_FLOAT:
				ret.add(jp.getDoubleValue());
				break;
			case START_OBJECT: {
				Map<String, Object> curr = readObject(jp);
				ret.add(curr);
				break;
			}
			case START_ARRAY:	{
				List<Object> arr = readList(jp);
				ret.add(arr);
				break;
			}
			default:
				throw new RuntimeException("unhandled arg tok " + tok);
			}
		}
		return ret;
	}

	public JsonExtractor(ClassLoader classLoader, boolean everything) {
		this.classLoader = classLoader;
		this.everything = everything;
	}
	
	@SuppressWarnings("unchecked")
	public void unmarshal(EvalContext cx, MarshallingTraverser ux, Object obj) throws ClassNotFoundException {
		if (obj instanceof Map) {
			unmarshalMap(cx, ux, (Map<String,Object>)obj);
		} else if (obj instanceof List) {
			unmarshalList(cx, ux, (List<Object>)obj);
		} else {
			ObjectMarshaller om = new ObjectMarshaller(ux, false);
			om.marshal(obj);
		}
	}

	@SuppressWarnings("unchecked")
	private void unmarshalMap(EvalContext cx, MarshallingTraverser ux, Map<String, Object> m) throws ClassNotFoundException {
		// Checked before "_clz", so a cycle marker is never read as data.
		if (m.containsKey("_cycle")) {
			ux.handleCycle(m.get("_cycle"));
			return;
		}
		String clzName = (String) m.get("_clz");
		if (clzName == null) {
			// Generic map: each key goes out as a string, followed by its value, so the map
			// marshaller receives the pairs alternately.
			MarshallingTraverser um = ux.beginMap();
			ux.unpack(um.collectingAs());
			for (Map.Entry<String,Object> e : m.entrySet()) {
				um.string(e.getKey());
				unmarshal(cx, um, e.getValue());
			}
			um.complete();
			return;
		}
		if (clzName.startsWith("_")) {
			handleSpecialClass(cx, ux, clzName, m);
			return;
		}
		Class<? extends FieldsContainerWrapper> clz;
		try {
			// Loads the class without initializing it.
			Class<?> loaded = Class.forName(clzName, false, classLoader);
			// A class that is not a wrapper is logged and skipped, so nothing is emitted for this
			// value.
			if (!FieldsContainerWrapper.class.isAssignableFrom(loaded)) {
				logger.error("Class " + clzName + " is not a FieldsContainerWrapper");
				return;
			}
			clz = loaded.asSubclass(FieldsContainerWrapper.class);
		} catch (ClassNotFoundException ex) {
			logger.error("Looking on " + classLoader, ex);
			return;
		}
		FieldsMarshaller fm = ux.beginFields(clz);
		ux.unpack(fm.collectingAs());
		for (Map.Entry<String,Object> e : m.entrySet()) {
			// Example with `everything` false: {"_clz":"a.B","_id":"7","_tmp":1,"n":2} sends
			// fields "_clz", "_id" and "n"; "_tmp" is skipped.
			if (everything || (!e.getKey().startsWith("_") || e.getKey().equals("_id") || e.getKey().equals("_type") || e.getKey().equals("_version") || e.getKey().equals("_clz"))) {
				fm.field(e.getKey());
			} else {
				continue;
			}
			Object v = e.getValue();
			if (v instanceof Boolean) {
				fm.bool((Boolean)v);
			} else if (v instanceof String) {
				fm.string((String)v);
			} else if (v instanceof Double) {
				fm.real((Double)v);
			} else if (v instanceof Long) {
				// Narrowed to `int`, so out-of-range values wrap: 4294967297 becomes 1.
				fm.integer((int)(long)(Long)v);
			} else if (v instanceof Map) {
				Map<String,Object> m2 = (Map<String,Object>)v;
				unmarshalMap(cx, fm, m2);
			} else if (v instanceof List) {
				List<Object> coll = (List<Object>)v;
				unmarshalList(cx, fm, coll);
			} else {
				throw new NotImplementedException(v.getClass().toString());
			}
		}
		fm.complete();
	}

	/**
	 * "_javaDate" needs a `Long` "mstime", which `readObject` supplies; "_uri" needs a string
	 * "uri"; "_wireable" passes the whole map to the context; any other name throws.
	 */
	private void handleSpecialClass(EvalContext cx, MarshallingTraverser ux, String clzName, Map<String, Object> m) throws ClassNotFoundException {
		switch (clzName) {
		case "_javaDate": {
			long d = (Long) m.get("mstime");
			ux.date(new Date(d));
			break;
		}
		case "_uri": {
			ux.uri(URI.create((String) m.get("uri")));
			break;
		}
		case "_wireable": {
			ux.wireable(cx.fromWire(classLoader, m));
			break;
		}
		default:
			throw new NotImplementedException("There is no special case for " + clzName);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void unmarshalList(EvalContext cx, MarshallingTraverser ux, List list) throws ClassNotFoundException {
		MarshallingTraverser lm = ux.beginList();
		ux.unpack(lm.collectingAs());
		for (Object o : list)
			unmarshal(cx, lm, o);
	}
}
