/*
 * Builds the request parameter map for the family-location query from the loader's activity user
 * id, IndexActivity's key_userid entry and page 1.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class FamilyLocationParams extends HashMap<String, Object> {

	final FamilyLocationLoader owner;

	FamilyLocationParams(FamilyLocationLoader loader) {
		super();
		owner = loader;
		put("action", "GetFamWeizhi");
		put("userid", owner.activity.appContext.getUserId());
		put("foruserid", Integer.valueOf(IndexActivity.familyMember.get("key_userid")));
		put("pages", 1);
	}
}
