/*
 * Fixed request parameters for PressureLoader, keeping a reference to that loader.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class PressureParams extends HashMap<String, Object> {
	final PressureLoader loader;

	PressureParams(final PressureLoader loader) {
		super();
		this.loader = loader;
		put("action", "");
		put("userid", "");

	}
}
