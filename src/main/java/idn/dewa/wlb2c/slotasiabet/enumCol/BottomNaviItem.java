/*
 * Lists the bottom bar pages, each with a URL path that toString returns in place of the
 * constant's name.
 */
package idn.dewa.wlb2c.slotasiabet.enumCol;

public enum BottomNaviItem {
    EMPTY(""),
    HOME("/home.php"),
    DEPOSIT("/deposit");

    private final String path;

    BottomNaviItem(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
