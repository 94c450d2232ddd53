package model;

/**
 * One row of a navigation drawer: a title, an icon and, when shown, a counter.
 */
public class DrawerItem {
    private String title;
    private int icon;
    private boolean isCounterVisible;
    private String count;

    public DrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
