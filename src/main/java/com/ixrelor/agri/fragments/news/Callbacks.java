/*
 * Declares a callback interface that reports a selected list position to a listener.
 */
package com.ixrelor.agri.fragments.news;

public class Callbacks {
	public interface PositionListener {
		void onSelected(int position);
	}
}
