/*
 * Stand-in for appcompat's android.support.v7.view.menu.MenuBuilder: the menu that a PopupMenu
 * hands to onMenuItemSelected.
 */
package android.support.v7.view.menu;

public class MenuBuilder {
}
