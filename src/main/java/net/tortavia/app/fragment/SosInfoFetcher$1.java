package net.tortavia.app.fragment;

import java.util.HashMap;

/**
 * Request parameters for fetching the SOS record of forUserId on behalf of the current user.
 */
class SosInfoFetcher$1 extends HashMap<String, Object> {
	final SosInfoFetcher fetcher;
	SosInfoFetcher$1(SosInfoFetcher fetcher) {
		
		this.fetcher = fetcher;
		put("action", "getSOSInfo");
		put("userid", fetcher.fragment.appContext.getUserId());
		put("foruserid", fetcher.fragment.forUserId);
	}
}
