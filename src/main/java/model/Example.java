/*
 * Plain holder of one sentence and its id; the id is a boxed Long, so it stays null until set.
 */
package model;

/**
 * An example sentence of the sentences table.
 */
public class Example {
    private Long id;
    private String sentence;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
