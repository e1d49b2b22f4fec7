/*
 * Shows the string passed under the "text" argument in one TextView; the fragment must be created
 * with an arguments Bundle, since getArguments() is read without a null check.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabContentFragment extends Fragment{

	private String mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mText = getArguments().getString("text");

		View view = View.inflate(getContext(),
				R.layout.action_bar_tab_content, null);
		TextView txTv = (TextView) view.findViewById(R.id.text);
		
		txTv.setText(mText);
		System.out.println("============="+mText);
		return view;
	}

	
}
