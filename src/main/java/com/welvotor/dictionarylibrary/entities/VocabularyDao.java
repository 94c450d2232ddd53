/*
 * Maps WordEntry objects to rows of the WORD_ENTRY table for greenDAO, with the Long _id column as
 * key. Properties gives each of the ten columns its index and SQL name. createTable, bindValues
 * and both readEntity methods follow that same order: statements are bound at index plus one, and
 * cursors are read at offset plus index. greenDAO uses bindValues for writes, readEntity for loads
 * and updateKeyAfterInsert to copy a new row id into the entity.
 */
package com.welvotor.dictionarylibrary.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import model.DaoSession;
import model.WordEntry;

// Written by hand in the form greenDAO 3.3.0's generator gives (no generator runs in this build).
/** 
 * DAO for table "WORD_ENTRY".
*/
public class VocabularyDao extends AbstractDao<WordEntry, Long> {

    public static final String TABLENAME = "WORD_ENTRY";

    /**
     * Properties of entity WordEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column 0 is the primary key, and its SQL name is _id; the other columns use upper-case
         * names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property Meaning = new Property(2, String.class, "meaning", false, "MEANING");
        public final static Property Examples = new Property(3, String.class, "examples", false, "EXAMPLES");
        public final static Property PronUk = new Property(4, String.class, "pronUk", false, "PRON_UK");
        public final static Property PronUkAudio = new Property(5, String.class, "pronUkAudio", false, "PRON_UK_AUDIO");
        public final static Property PronUs = new Property(6, String.class, "pronUs", false, "PRON_US");
        public final static Property PronUsAudio = new Property(7, String.class, "pronUsAudio", false, "PRON_US_AUDIO");
        /**
         * Favorite is the only primitive property; it is stored in an INTEGER NOT NULL column as 0
         * or 1.
         */
        public final static Property Favorite = new Property(8, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Note = new Property(9, String.class, "note", false, "NOTE");
    }


    public VocabularyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing on an existing table. DaoMaster's OpenHelper passes false, in onCreate, where
        // the database is new.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORD_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"MEANING\" TEXT," + // 2: meaning
                "\"EXAMPLES\" TEXT," + // 3: examples
                "\"PRON_UK\" TEXT," + // 4: pronUk
                "\"PRON_UK_AUDIO\" TEXT," + // 5: pronUkAudio
                "\"PRON_US\" TEXT," + // 6: pronUs
                "\"PRON_US_AUDIO\" TEXT," + // 7: pronUsAudio
                "\"FAVORITE\" INTEGER NOT NULL ," + // 8: favorite
                "\"NOTE\" TEXT);"); // 9: note
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordEntry entity) {
        // A null field skips its bind below. Clearing first leaves that parameter as SQL NULL
        // instead of the value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the property index plus one, because SQLite parameters start at 1.
            // A null id leaves the key for AUTOINCREMENT to choose on insert.
            stmt.bindLong(1, id);
        }
 
        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
 
        String meaning = entity.getMeaning();
        if (meaning != null) {
            stmt.bindString(3, meaning);
        }
 
        String examples = entity.getExamples();
        if (examples != null) {
            stmt.bindString(4, examples);
        }
 
        String pronUk = entity.getPronUk();
        if (pronUk != null) {
            stmt.bindString(5, pronUk);
        }
 
        String pronUkAudio = entity.getPronUkAudio();
        if (pronUkAudio != null) {
            stmt.bindString(6, pronUkAudio);
        }
 
        String pronUs = entity.getPronUs();
        if (pronUs != null) {
            stmt.bindString(7, pronUs);
        }
 
        String pronUsAudio = entity.getPronUsAudio();
        if (pronUsAudio != null) {
            stmt.bindString(8, pronUsAudio);
        }
        // Always bound, as 1 or 0, since the column is NOT NULL.
        stmt.bindLong(9, entity.isFavorite() ? 1L: 0L);
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(10, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordEntry entity) {
        // Wraps the platform statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset plus 0; the offset lets the entity's columns start later in a
        // cursor that holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WordEntry readEntity(Cursor cursor, int offset) {
        // Each column index is offset plus the property index. Nullable columns turn SQL NULL into
        // Java null, while favorite reads any non-zero value as true.
        WordEntry entity = new WordEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meaning
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // examples
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pronUk
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pronUkAudio
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pronUs
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pronUsAudio
            cursor.getShort(offset + 8) != 0, // favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // note
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WordEntry entity, int offset) {
        // Uses the same mapping as the form above, but fills an entity that already exists instead
        // of making a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeaning(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExamples(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPronUk(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPronUkAudio(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPronUs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPronUsAudio(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFavorite(cursor.getShort(offset + 8) != 0);
        entity.setNote(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WordEntry entity, long rowId) {
        // Copies SQLite's row id into the entity so that hasKey and later updates see it. With an
        // INTEGER PRIMARY KEY column, the row id is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WordEntry entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordEntry entity) {
        // Expects a non-null entity; an entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets stored entities be written back with update, which binds every column again.
        return true;
    }
    
}
