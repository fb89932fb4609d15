/*
 * Immutable main-menu row that serves ItemAdapter through ListItem; the ListItem getters return
 * the same fields as the plain getters, so getName and getTitle always agree, as do getIcon and
 * getIconRes.
 */
package common;

import app.finance.ListItem;

/**
 * Immutable entry of the main menu. As a ListItem the title is the name, the subtitle the price,
 * the tag the sale price and the icon resource the icon.
 */
public class MenuEntry implements ListItem {
    private final int id;
    private final int iconRes;
    private final String title;
    private final String subtitle;
    private final String tag;

    /**
     * id is kept only for getId; tag should not be null, since ListItem uses the sale price as the
     * row's tag.
     */
    public MenuEntry(int id, int iconRes, String title, String subtitle, String tag) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getPrice() {
        return subtitle;
    }

    @Override
    public String getSalePrice() {
        return tag;
    }

    @Override
    public int getIcon() {
        return iconRes;
    }
}
