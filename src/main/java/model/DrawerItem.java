package model;

/**
 * One row of a navigation drawer: a title, an icon and a count shown beside them when
 * counterVisible is set.
 */
public class DrawerItem {
    private String title;
    private int icon;
    private boolean counterVisible;
    private String count;

    public DrawerItem(String title, int icon, boolean counterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.counterVisible = counterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCounterVisible() {
        return counterVisible;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
