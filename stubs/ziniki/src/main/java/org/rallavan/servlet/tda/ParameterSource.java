package org.rallavan.servlet.tda;

// Stand-in for the hosting platform: only the members that this project calls.
// Where a request parameter came from.
public enum ParameterSource {
	QUERY
}
