/*
 * Builds the getSOSInfo request map from the app context's user id and the fragment's forUserId,
 * which is read from the launching intent.
 */
package net.tortavia.app.fragment;

import java.util.HashMap;

class SosInfoParams extends HashMap<String, Object> {
	final SosInfoFetcher fetcher;
	SosInfoParams(SosInfoFetcher fetcher) {
		
		this.fetcher = fetcher;
		put("action", "getSOSInfo");
		put("userid", fetcher.fragment.appContext.getUserId());
		put("foruserid", fetcher.fragment.forUserId);
	}
}
