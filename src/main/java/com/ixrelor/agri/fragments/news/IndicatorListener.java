package com.ixrelor.agri.fragments.news;

/**
 * Told which tab of the home indicator was tapped; the same callback as
 * Callbacks.PositionListener.
 */
public interface IndicatorListener extends Callbacks.PositionListener {
}
