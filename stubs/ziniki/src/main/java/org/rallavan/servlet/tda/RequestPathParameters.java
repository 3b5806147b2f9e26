package org.rallavan.servlet.tda;

// Stand-in for the hosting platform: only the members that this project calls.
public interface RequestPathParameters {
	void hasSegment(String segment);

	void integerValue(String name, int value, ParameterSource source);

	void doubleValue(String name, double value, ParameterSource source);

	void stringValue(String name, String value, ParameterSource source);
}
