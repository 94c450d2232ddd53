/*
 * Carries one word row as plain fields, each with a getter and setter and no logic, so every value
 * comes out exactly as set and callers decide what each number means.
 */
package model;

/**
 * A word of the vocabulary database, as VocabDatabase reads it from the vocabularies table.
 */
public class Vocabulary {
    /**
     * Primitive, so an unset id reads 0 rather than null.
     */
    private long id;
    private String en;
    private String mean;
    private String introMean;
    /**
     * Held as text, not as a code number.
     */
    private String type;
    private String pronunciation;
    private String audio;
    /**
     * The only boolean flag; isPro, tested, sync and status stay ints, so their column values pass
     * through as numbers.
     */
    private boolean liked;
    private String note;
    private int status;
    private int numbVote;
    private int sync;
    private int isPro;
    private int tested;
    /**
     * Kept apart from numbVote; nothing here ties one to the other.
     */
    private int vote;
    /**
     * Text, not a date; nothing here parses or compares it.
     */
    private String updated;
    /**
     * Kept as one String; any splitting into sentences is left to the caller.
     */
    private String example;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getIntroMean() {
        return introMean;
    }

    public void setIntroMean(String introMean) {
        this.introMean = introMean;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Follows the is-prefix for the one boolean, unlike getIsPro, which returns an int despite its
     * name.
     */
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNumbVote() {
        return numbVote;
    }

    public void setNumbVote(int numbVote) {
        this.numbVote = numbVote;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getIsPro() {
        return isPro;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public int getTested() {
        return tested;
    }

    public void setTested(int tested) {
        this.tested = tested;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }
}
