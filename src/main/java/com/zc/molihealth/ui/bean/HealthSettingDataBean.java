/*
 * A response message that adds to HttpRequestMessage a list of integer health settings, setlist.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

public class HealthSettingDataBean extends HttpRequestMessage{
	private List<Integer> setlist;

	public List<Integer> getSetlist() {
		return setlist;
	}

	public void setSetlist(List<Integer> setlist) {
		this.setlist = setlist;
	}
}
