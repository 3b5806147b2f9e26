/*
 * Callback that writes JSON into a supplied Jackson generator and may throw any exception.
 */
package org.rallavan.ziwsh.jvm;

import com.fasterxml.jackson.core.JsonGenerator;

@FunctionalInterface
public interface JacksonStreamer {
	void generate(JsonGenerator gen) throws Exception;
}
