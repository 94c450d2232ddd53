/*
 * Carries one saved dictionary word for the DAO session, which registers this class with its
 * vocabulary DAO. Both constructors only store values: the empty one leaves defaults, and the full
 * one sets all ten fields in one call, as the tests do when inserting rows.
 */
package model;

// Written by hand in the form greenDAO 3.3.0's generator gives (no generator runs in this build).
/**
 * Entity mapped to table "WORD_ENTRY": a word the user saved in the dictionary, with the senses
 * and examples (JSON arrays as the lookup service sent them) and the pronunciations.
 */
public class WordEntry {

    /**
     * Boxed so it can be null before insertion; the tests pass null here when building rows.
     */
    private Long id;
    private String word;
    /**
     * Read back as text; the tests check it holds the translated phrase after a save, such as
     * "pomme" once French was chosen.
     */
    private String meaning;
    private String examples;
    private String pronUk;
    private String pronUkAudio;
    private String pronUs;
    private String pronUsAudio;
    /**
     * Primitive, so false unless set; saving from the dictionary dialog stores it as true.
     */
    private boolean favorite;
    private String note;

    public WordEntry() {
    }

    /**
     * Arguments are positional: UK text, UK audio, US text, US audio, so swapping two of these
     * Strings still compiles but mislabels the pronunciations.
     */
    public WordEntry(Long id, String word, String meaning, String examples, String pronUk, String pronUkAudio, String pronUs, String pronUsAudio, boolean favorite, String note) {
        this.id = id;
        this.word = word;
        this.meaning = meaning;
        this.examples = examples;
        this.pronUk = pronUk;
        this.pronUkAudio = pronUkAudio;
        this.pronUs = pronUs;
        this.pronUsAudio = pronUsAudio;
        this.favorite = favorite;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getExamples() {
        return examples;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }

    public String getPronUk() {
        return pronUk;
    }

    public void setPronUk(String pronUk) {
        this.pronUk = pronUk;
    }

    public String getPronUkAudio() {
        return pronUkAudio;
    }

    public void setPronUkAudio(String pronUkAudio) {
        this.pronUkAudio = pronUkAudio;
    }

    public String getPronUs() {
        return pronUs;
    }

    public void setPronUs(String pronUs) {
        this.pronUs = pronUs;
    }

    public String getPronUsAudio() {
        return pronUsAudio;
    }

    public void setPronUsAudio(String pronUsAudio) {
        this.pronUsAudio = pronUsAudio;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
