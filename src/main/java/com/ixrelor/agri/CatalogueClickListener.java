/*
 * Serves both title bar buttons. The return button closes the catalogue, and any other view the
 * listener is attached to opens a popup menu leading to favourite news, search or settings.
 */
package com.ixrelor.agri;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/** Title bar: the return button closes the catalogue; the menu button offers favourites, search and settings. */
class CatalogueClickListener implements View.OnClickListener {
    private final ProductCatalogueActivity act;

    CatalogueClickListener(ProductCatalogueActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_return_btn) {
            act.finish();
            return;
        }
        // The menu is built again on each tap and is anchored to the tapped view.
        PopupMenu menu = new PopupMenu(act, v);
        menu.getMenu().add(0, 0, 0, "我的收藏");
        menu.getMenu().add(0, 1, 1, "搜索");
        menu.getMenu().add(0, 2, 2, "设置");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 0 opens FavNewsActivity and 1 opens SearchHotActivity; any other id
                // falls through to SettingActivity.
                Class<?> target = item.getItemId() == 0 ? FavNewsActivity.class
                        : item.getItemId() == 1 ? SearchHotActivity.class : SettingActivity.class;
                act.startActivity(new Intent(act, target));
                return true;
            }
        });
        menu.show();
    }
}
