package com.ixrelor.agri.fragments;

/**
 * Base of the current version's fragments: the error layouts of BaseErrorFragment.
 */
public class BaseFragment extends BaseErrorFragment {

	public void showErrorLayout(android.view.View root, android.view.View.OnClickListener listener, int code) {
		showErrorByCode(root, listener, code);
	}
}
