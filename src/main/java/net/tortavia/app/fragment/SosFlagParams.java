/*
 * Builds the request map for updateSOSFlag: the current SOS id when one is set, the user id, and
 * the address and voice time held by the updater.
 */
package net.tortavia.app.fragment;

import java.util.HashMap;

class SosFlagParams extends HashMap<String, Object> {
	final SosFlagUpdater updater;
	SosFlagParams(SosFlagUpdater updater) {
		
		this.updater = updater;
		put("action", "updateSOSFlag");
		if(updater.fragment.currentSos != null) 
			put("id", updater.fragment.currentSos.getId());
		put("userid", updater.fragment.appContext.getUserId());
		put("sosaddress", updater.address);
		put("voicetime", updater.voiceTime);
	}
}
