package com.ixrelor.agri;

import android.database.sqlite.SQLiteDatabase;

import com.ixrelor.util.DataStore;

import java.io.File;

/**
 * Posted by clearCache(): on a worker thread it empties the catalogue cache (the screen's dataStore)
 * and the app's cache folder, and the local favourites too when "也清除收藏信息" was ticked (pending);
 * then it messages the screen's handler, which closes the progress.
 */
class ClearCacheRunnable implements Runnable {
	private final SettingActivity act;

	ClearCacheRunnable(SettingActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		final boolean favourites = Boolean.TRUE.equals(act.pending);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onUpgrade drops the tables and makes them anew: the stores empty.
					SQLiteDatabase db = act.dataStore.getWritableDatabase();
					act.dataStore.onUpgrade(db, db.getVersion(), db.getVersion());
					if (favourites) {
						DataStore collected = new DataStore(act);
						SQLiteDatabase favDb = collected.getWritableDatabase();
						collected.onUpgrade(favDb, favDb.getVersion(), favDb.getVersion());
						collected.close();
					}
					delete(act.getCacheDir());
				} catch (Exception e) {
					e.printStackTrace();
				}
				act.handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** Deletes what the folder holds, keeping the folder. */
	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delete(file);
			}
			file.delete();
		}
	}
}
