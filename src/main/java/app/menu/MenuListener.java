package app.menu;

/**
 * Receives a dialog menu's events; MenuModel.bind attaches it.
 */
public interface MenuListener
{
}
