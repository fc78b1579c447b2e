/*
 * Stand-in for appcompat's android.support.v7.widget.PopupMenu: the framework's
 * android.widget.PopupMenu shows the menu, and a click on an item reaches
 * onMenuItemSelected(MenuBuilder, MenuItem), as subclasses override it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    private final android.widget.PopupMenu popup;
    private final MenuBuilder menu;

    public PopupMenu(Context context, View anchor) {
        popup = new android.widget.PopupMenu(context, anchor);
        menu = new MenuBuilder();
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItemSelected(menu, item);
            }
        });
    }

    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    public void inflate(int menuRes) {
        popup.inflate(menuRes);
    }

    public void show() {
        popup.show();
    }
}
