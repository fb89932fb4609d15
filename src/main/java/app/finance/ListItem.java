/*
 * Read-only row contract of three display strings and one icon resource id; MenuEntry implements
 * it.
 */
package app.finance;

/**
 * One row of ItemAdapter. The sale price doubles as the row's tag and must not be null.
 */
public interface ListItem {
    String getName();

    String getPrice();

    String getSalePrice();

    /**
     * Drawable or mipmap resource id shown as the row icon.
     */
    int getIcon();
}
