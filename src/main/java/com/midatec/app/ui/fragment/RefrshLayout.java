/*
 * Callback for code that is handed a PujiaRefreshLayout to act on.
 */
package com.midatec.app.ui.fragment;

import com.midatec.app.ui.layout.PujiaRefreshLayout;

public interface RefrshLayout {

	
	public void doPujiaRefreshLayout(PujiaRefreshLayout refreshLayout);
	
}
