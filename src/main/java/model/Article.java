/*
 * Carries one lesson as plain fields with one getter and setter each; no value is checked,
 * converted or defaulted beyond Java's zero and null.
 */
package model;

/**
 * A lesson, as VocabDatabase reads it from the articles table.
 */
public class Article {
    /**
     * Primitive, so an unset id reads 0.
     */
    private int id;
    private String title;
    private String content;
    private int status;
    /**
     * Kept as text as read; nothing here parses it as a time.
     */
    private String updated;
    /**
     * An int rather than a boolean, so the column's number passes through unchanged.
     */
    private int isPro;
    private String audio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public int getIsPro() {
        return isPro;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
