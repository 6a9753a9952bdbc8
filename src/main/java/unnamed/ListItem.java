package unnamed;

/**
 * Menu item that also carries a title and a store identifier string.
 */
public final class ListItem extends MenuItem {

    String title;
    String storeId;
}
