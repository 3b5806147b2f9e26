package org.zinutils.reflection;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import org.zinutils.exceptions.UtilException;
import org.zinutils.exceptions.WrappedException;

// Stand-in for the outside utility library org.zinutils: only the members this project calls.
public class Reflection {
	/**
	 * Invokes the public method called method whose parameters take args.
	 */
	public static Object call(Object target, String method, Object... args) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && accepts(m.getParameterTypes(), args)) {
				try {
					// the method is public, but its class may not be (an anonymous handler)
					m.trySetAccessible();
					return m.invoke(target, args);
				} catch (Exception ex) {
					throw WrappedException.wrap(ex);
				}
			}
		}
		throw new UtilException("there is no method " + method + " on " + target.getClass().getName() + " for " + args.length + " args");
	}

	public static Method getFirstMethod(Class<?> clz, String name) {
		for (Method m : clz.getMethods())
			if (m.getName().equals(name))
				return m;
		throw new UtilException("there is no method " + name + " on " + clz.getName());
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i]))
				return false;
		}
		return true;
	}
}
