package data;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import model.Idiom;

/**
 * The bundled idiom database, copied from the assets on first use. Idiom rows are read by
 * position: 0 id, 1 word, 2 mean (HTML), 3 related (JSON array of idiom ids), 4 example, 5 note,
 * 6 liked, 7 result, 8 cat_id.
 */
public class IdiomDatabase extends SQLiteOpenHelper {

    /** The asset and the database file on the device share this name. */
    private static final String DB_NAME = "idioms.sqlite";
    private static final String PROJECTION = "id, word, mean, related, example, note, liked, result, cat_id";

    public IdiomDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        File file = context.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            try {
                copyFromAssets(context, file);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot copy " + DB_NAME, e);
            }
        }
    }

    private static void copyFromAssets(Context context, File file) throws IOException {
        file.getParentFile().mkdirs();
        InputStream input = context.getAssets().open(DB_NAME);
        OutputStream output = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.close();
        input.close();
    }

    // The schema comes with the copied asset.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Idiom fromCursor(Cursor cursor) {
        Idiom idiom = new Idiom();
        idiom.setId(cursor.getLong(0));
        idiom.setWord(cursor.getString(1));
        idiom.setExample(cursor.getString(4));
        idiom.setNote(cursor.getString(5));
        idiom.setLike(cursor.getInt(6));
        return idiom;
    }

    private ArrayList<Idiom> toIdioms(Cursor cursor) {
        ArrayList<Idiom> idioms = new ArrayList<>();
        while (cursor.moveToNext()) {
            idioms.add(fromCursor(cursor));
        }
        cursor.close();
        return idioms;
    }

    private Cursor query(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor cursor = query("SELECT id, title FROM categories ORDER BY id");
        while (cursor.moveToNext()) {
            categories.add(new Category(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return categories;
    }

    public Category getCategory(int catId) {
        Category category = null;
        Cursor cursor = query("SELECT id, title FROM categories WHERE id = ?", String.valueOf(catId));
        if (cursor.moveToFirst()) {
            category = new Category(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return category;
    }

    public ArrayList<Idiom> getIdiomsByCategory(int catId) {
        return toIdioms(query("SELECT " + PROJECTION + " FROM idioms WHERE cat_id = ?", String.valueOf(catId)));
    }

    public ArrayList<Idiom> getFavorites() {
        return toIdioms(query("SELECT " + PROJECTION + " FROM idioms WHERE liked = 1 ORDER BY word"));
    }

    /**
     * Row 0 is a random idiom of the category not yet answered right, the others up to three
     * other idioms of the category as wrong options. Empty once every idiom was answered right.
     */
    public ArrayList<Idiom> getQuestions(int catId) {
        ArrayList<Idiom> questions = toIdioms(query("SELECT " + PROJECTION + " FROM idioms"
                + " WHERE cat_id = ? AND result = 0 ORDER BY RANDOM() LIMIT 1", String.valueOf(catId)));
        if (questions.size() > 0) {
            questions.addAll(toIdioms(query("SELECT " + PROJECTION + " FROM idioms"
                    + " WHERE cat_id = ? AND id != ? ORDER BY RANDOM() LIMIT 3",
                    String.valueOf(catId), String.valueOf(questions.get(0).getId()))));
        }
        return questions;
    }

    /** Stores an idiom's test result; id 0 stands for all idioms (the test's reset). */
    public void saveResult(long id, int result) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        if (id == 0) {
            getWritableDatabase().update("idioms", values, null, null);
        } else {
            getWritableDatabase().update("idioms", values, "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public void updateNote(long id, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        getWritableDatabase().update("idioms", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateLike(long id, int like) {
        ContentValues values = new ContentValues();
        values.put("liked", like);
        getWritableDatabase().update("idioms", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public Cursor getWord(String word) {
        return query("SELECT " + PROJECTION + " FROM idioms WHERE word = ?", word);
    }

    public Cursor getWordById(String id) {
        return query("SELECT " + PROJECTION + " FROM idioms WHERE id = ?", id);
    }

    /**
     * Takes the ids as a list such as "(12,40,7)". Column 1 of each row is a link to the idiom:
     * &lt;a href='12'&gt;word&lt;/a&gt;.
     */
    public Cursor getWordsByIds(String ids) {
        String[] args = ids.replaceAll("[()\\s]", "").split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return query("SELECT id, '<a href=''' || id || '''>' || word || '</a>' FROM idioms"
                + " WHERE id IN (" + marks + ") ORDER BY word", args);
    }

    /** Search suggestions: the idioms holding the typed text, those starting with it first. */
    public Cursor getSuggestions(String[] selectionArgs) {
        return query("SELECT id AS _id, word AS " + SearchManager.SUGGEST_COLUMN_TEXT_1
                + ", id AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID + " FROM idioms"
                + " WHERE word LIKE '%' || ? || '%' ORDER BY word NOT LIKE ? || '%', word LIMIT 10",
                selectionArgs[0], selectionArgs[0]);
    }

    public Cursor searchIdioms(String[] selectionArgs) {
        return query("SELECT " + PROJECTION + " FROM idioms WHERE word LIKE '%' || ? || '%' ORDER BY word",
                selectionArgs[0]);
    }
}
