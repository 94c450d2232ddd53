package data;

/**
 * An idiom category: its id (as text, parsed where a number is needed) and its title.
 */
public class Category {
    private String id;
    private String title;

    public Category(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
