package com.ixrelor.agri;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.ixrelor.agri.db.NetworkUtil;

import org.json.JSONArray;

/**
 * Loads the catalogue: online, the big classes and each site's JSON are fetched and cached; offline,
 * the cached big classes are used. Then the current site's catalogue is drawn into the table.
 */
class CatalogueLoadTask extends AsyncTask<Void, Void, JSONArray> {
    private final ProductCatalogueActivity act;

    CatalogueLoadTask(ProductCatalogueActivity act) {
        this.act = act;
    }

    @Override
    protected JSONArray doInBackground(Void... nothing) {
        if (NetworkUtil.isNetworkAvailable(act)) {
            act.loadFromNetwork();
        } else {
            act.loadFromCache();
        }
        return act.loadSiteInfo();
    }

    @Override
    protected void onPostExecute(JSONArray siteInfo) {
        act.progressLayout.setVisibility(View.GONE);
        act.dataTable.setVisibility(View.VISIBLE);
        try {
            act.renderCatalogue(siteInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        act.adapter.notifyDataSetChanged();
        if (siteInfo == null) {
            Toast.makeText(act, R.string.disp_netWorkInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
