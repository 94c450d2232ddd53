package model;

/**
 * A vocabulary category, as VocabDatabase reads it from the categories table.
 */
public class Category {
    private long id;
    private String title;
    private String type;
    private String description;
    /**
     * Number of words linked to the category, as getAllCategories counts them.
     */
    private String count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
