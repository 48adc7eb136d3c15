// Stand-in for jacob's ActiveXComponent: the Excel.Application object of the stand-in Dispatch.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {
	public ActiveXComponent(String progId) {
		super(null);
	}

	public Variant getProperty(String name) {
		return act(name, null);
	}

	public Variant invoke(String name) {
		return act(name, null);
	}
}
