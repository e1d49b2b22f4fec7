/*
 * Base fragment that, once the host activity exists, stores it in fa and runs initViews, initDatas
 * and initEvents in that fixed order; subclasses override these hooks, and fa is null before
 * onActivityCreated.
 */
package com.evvozo.driftbottle.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elmetec.manager.To;

public class BaseFragment2 extends Fragment {
	public FragmentActivity fa;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set first because subclasses look up views through fa in initViews.
		fa = getActivity();
		initViews();
		initDatas();
		initEvents();
	}

	/**初始化View */
	public void initViews() { }
	/**初始化数据 */
	public void initDatas() { }
	/**初始化监听器 */
	public void initEvents() { }
	
	protected void showToast(Object s) { To.show(fa, s);}
	
}
