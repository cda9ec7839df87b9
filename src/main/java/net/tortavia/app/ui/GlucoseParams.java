/*
 * Parameter map for the glucose load, holding a reference to the thread that built it.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class GlucoseParams extends HashMap<String, Object>
{
	final LoadGlucoseThread task;

	GlucoseParams(LoadGlucoseThread task)
	{
		this.task = task;
		put("action", "");
		put("userid", "");
	}
}
