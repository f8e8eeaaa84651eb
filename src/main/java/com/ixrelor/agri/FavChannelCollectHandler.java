package com.ixrelor.agri;

/** Reply of a favourite channel removal: told as FavNewsCollectHandler tells it. */
class FavChannelCollectHandler extends FavNewsCollectHandler {
	FavChannelCollectHandler(FavChannelActivity act) {
		super(act);
	}
}
