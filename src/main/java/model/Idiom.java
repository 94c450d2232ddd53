package model;

/**
 * One idiom of the idiom module: like is 1 for a liked idiom, result 1 once it was answered
 * right in the test.
 */
public class Idiom {
    private long id;
    private String word;
    private String example;
    private String note;
    private int like;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
