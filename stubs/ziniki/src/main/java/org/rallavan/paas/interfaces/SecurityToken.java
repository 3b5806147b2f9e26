package org.rallavan.paas.interfaces;

import org.rallavan.ziwsh.intf.EntryId;

// Stand-in for the hosting platform: only the members that this project calls.
public class SecurityToken implements EntryId {
	private final String token;

	public SecurityToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
