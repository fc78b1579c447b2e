/*
 * Stand-in for appcompat's android.support.v7.view.menu.MenuBuilder: the menu that a PopupMenu
 * hands to onMenuItemSelected; it holds the framework menu that does the work.
 */
package android.support.v7.view.menu;

import android.view.Menu;

public class MenuBuilder {
    private final Menu menu;

    public MenuBuilder(Menu menu) {
        this.menu = menu;
    }
}
