package org.rallavan.server.tda;

// Stand-in for the hosting platform: only the members that this project calls.
public interface ProvideHostInfo {
	void provideHost(String name, int port);
}
