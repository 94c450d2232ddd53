/*
 * Wraps an SQLite database of vocabularies, categories, example sentences and articles, reached
 * through AssetDatabaseHelper, with the reads and upserts the app needs. Callers run
 * createDatabase() so the helper can prepare the database, then open(), which sets the shared
 * database handle that every other method uses; close() releases it through the helper. Reads
 * select columns in a fixed order and map rows by position through the cursorTo* methods. Upserts
 * look a row up with a get method that returns id 0 when nothing is found, then update or insert.
 * Several reads react to a query failure by adding the like, note or tested columns with ALTER
 * TABLE and retrying.
 */
package app.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import model.Article;
import model.Category;
import model.Example;
import model.Vocabulary;

public class VocabDatabase {

    private AssetDatabaseHelper helper;

    /**
     * Column list for vocabulary reads; callers prepend "a." so it starts "a.id". The order is the
     * contract with cursorToVocabulary: 0 id, 1 en, 2 mean, 3 intro_mean, 4 type, 5 pronuciation,
     * 6 audio, 7 like, 8 note, 9 status, 10 numb_vote, 11 sync, 12 is_pro.
     */
    private  String projection = "id,a.en,a.mean,a.intro_mean,a.type,a.pronuciation,a.audio,a.like,a.note,a.status " +
            ",a.numb_vote,a. sync, a.is_pro ";

    private  String voteProjetion[] = {
            "id",
            "is_voted",
            "vote",
    };
    private  String catProjection[] = {
            "id",
            "title",
            "description",
            "type",
    };

    /**
     * Null until open() runs, so every query method depends on open() having been called first.
     */
    private SQLiteDatabase database;
    /**
     * Lets SQLiteQueryBuilder turn the column names that searchSuggestions requests into the
     * aliased SQL expressions written here.
     */
    private HashMap<String, String> sSuggestionProjectionMap;
    public VocabDatabase(Context context)
    {
        helper = new AssetDatabaseHelper(context);

        //parameter map for search suggestion
        sSuggestionProjectionMap = new HashMap<>();
        // Aliasing id as _id supplies the _id column that Android cursor adapters require.
        sSuggestionProjectionMap.put("_ID", "id as _id");
        sSuggestionProjectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "en as " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        sSuggestionProjectionMap.put(SearchManager.SUGGEST_COLUMN_ICON_1, "en as " + SearchManager.SUGGEST_COLUMN_ICON_1);
        sSuggestionProjectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    }
    /**
     * Reads a row from SELECT * on articles by position: 0 id, 1 title, 2 content, 3 status, 4
     * updated, 6 is_pro, 7 audio. Column 5 is skipped, so a change to the table's column order
     * changes what lands in each field.
     */
    private Article cursorToArticle(Cursor c)
    {
        Article item = new Article();
        item.setId(c.getInt(0));
        item.setTitle(c.getString(1));
        item.setContent(c.getString(2));
        item.setStatus(c.getInt(3));
        item.setUpdated(c.getString(4));
        item.setIsPro(c.getInt(6));
        item.setAudio(c.getString(7));
        return item;
    }
    /**
     * Expects id and sentence as the first two columns, as selected by getSentencesByVocabulary.
     */
    private Example cursorToSentence(Cursor cursor)
    {
        Example item = new Example();
        item.setId(cursor.getLong(0));
        item.setSentence(cursor.getString(1));
        return item;
    }

    /**
     * Expects the categories.* columns followed by the count column that getAllCategories appends,
     * reading 0, 1, 3, 5 and 6. If a read throws, the error is logged and the partly filled item
     * is still returned.
     */
    private Category cursorToCategory(Cursor cursor)
    {
        Category item = new Category();
        try{
            item.setId(cursor.getLong(0));
            item.setTitle(cursor.getString(1));
            item.setType(cursor.getString(3));
            item.setDescription(cursor.getString(5));
            item.setCount(cursor.getString(6));

        }
        catch (Exception e)
        {
            Log.e("database", "cursor to type " + e.toString());
        }
        return item;
    }

    /**
     * Builds a quiz set. The first query picks one random untested, non-pro vocabulary with a
     * non-empty meaning. The second adds up to five other random ones, excluding that word's id
     * and not filtering on tested. The target word is always element 0. catId 0 means any
     * category. For catId 3 the condition reads " b.cat_id = 3 AND  a.is_pro = 0 AND ". A null
     * catId fails when it is unboxed for the comparison.
     */
    public ArrayList<Vocabulary> getRandomVocabulariesByCategory(Integer catId)
    {
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();
        String cateCondition = "";
        if(catId != 0)
            cateCondition += " b.cat_id = " + catId + " AND ";
        cateCondition += " a.is_pro = 0 AND ";
        Vocabulary vocabulary;
        String rawQuery = "SELECT a." +  projection + " FROM vocabularies a  " +
                "INNER JOIN cat_voc b on a.id = b.voc_id WHERE a.mean != '' and " + cateCondition
                + " a.tested != 1  ORDER BY RANDOM() Limit 1" ;
        try {
            Cursor cursor = database.rawQuery(rawQuery, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                vocabulary = cursorToVocabulary(cursor);
                cursor.close();
                values.add(vocabulary);
            }
            // The early return is needed because the second query reads values.get(0), which would
            // throw on an empty list.
            if(values.size() == 0)
                return values;
        }
        catch (Exception e){
            // A failing first query is taken to mean the tested column is missing, so the column
            // is added and the query runs once more outside any try.
            addTestedColumn();
            Cursor cursor = database.rawQuery(rawQuery, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                vocabulary = cursorToVocabulary(cursor);
                values.add(vocabulary);
            }
            cursor.close();
            if(values.size() == 0)
                return values;
        }

        String rawQuery1 = "SELECT a." +  projection + " FROM vocabularies a  " +
                "INNER JOIN cat_voc b on a.id = b.voc_id WHERE a.mean != '' and " + cateCondition
                + " a.id != "+values.get(0).getId()+"  ORDER BY RANDOM() Limit 5 offset 0 ";

        Cursor cursor = database.rawQuery(rawQuery1, null);
        cursor.moveToFirst();


        while (!cursor.isAfterLast()) {
            vocabulary = cursorToVocabulary(cursor);
            values.add(vocabulary);
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }

    /**
     * Returns a placeholder with id 0 and an empty title when no row matches, because getString on
     * an empty cursor throws into the silent catch. saveCategory treats id 0 as "not stored".
     */
    public Category getCategory(Long mId){
        Category category = new Category();
        category.setId(0L);
        category.setTitle("");
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM categories WHERE id = " + mId, null);
            cursor.moveToNext();
            category.setTitle(cursor.getString(1));
            category.setId(mId);
            cursor.close();
        }
        catch (Exception e)
        {}
        return category;
    }

    /**
     * Returns the cat_id of the first cat_voc row for the vocabulary. When there is no row or the
     * query fails, it returns 19.
     */
    public Long getCategoryIdForVocabulary(Long mVocabularyId){
        Long category = 19L;
        try {
            String sqlquery = "SELECT b.cat_id FROM cat_voc b " +
                    "  where b.voc_id = " + mVocabularyId;
            Cursor cursor = database.rawQuery(sqlquery, null);
            cursor.moveToNext();
            category = cursor.getLong(0);
            cursor.close();
        }
        catch (Exception e)
        {
            Log.v("query", "error: " + e.toString());
        }
        return category;
    }


    /**
     * A vocabulary counts as unlearned when learn is NULL or anything other than 1. The loop body
     * returns, so it runs at most once. The method returns null when nothing matches or the query
     * fails.
     */
    public Vocabulary getRandomUnlearnedVocabulary(){
        Vocabulary vocabulary;
        try {
            String query = "SELECT a." +  projection + " FROM vocabularies a  " +
                    "where a.learn is null or a.learn != 1 ORDER BY RANDOM() Limit 1" ;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vocabulary = cursorToVocabulary(cursor);
                cursor.close();
                return vocabulary;
            }
            cursor.close();

        }
        catch (Exception e)
        {
            Log.v("query", "error: " + e.toString());
        }
        return null;
    }

    /**
     * Returns every unlearned vocabulary in the category, ordered by vocabulary id. A failing
     * query leaves an empty or partial list.
     */
    public ArrayList<Vocabulary> getUnlearnedVocabulariesByCategory(Integer catId){
        Vocabulary cur;
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();
        try {
            String query = "SELECT a." +  projection + " FROM vocabularies a  " +
                    "INNER JOIN cat_voc b on a.id = b.voc_id WHERE b.cat_id = " + catId + " and (a.learn is null or a.learn != 1) ORDER BY b.voc_id " ;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cur = cursorToVocabulary(cursor);

                values.add(cur);
                cursor.moveToNext();
            }
            cursor.close();

        }
        catch (Exception e)
        {
            Log.v("query", "error: " + e.toString());
        }
        return values;
    }


    /**
     * Reads SELECT * by position: 1 en, 4 mean, 5 tested, 6 vote, 8 intro_mean, 9 status, 10 note.
     * When no row exists, the first getString throws and the placeholder with id 0 is returned.
     * The upsert methods rely on that id to choose between insert and update.
     */
    public Vocabulary getVocabulary(Long mVocabularyId){
        Vocabulary vocabulary = new Vocabulary();
        vocabulary.setId(0L);
        vocabulary.setEn("");
        try {
            String sqlquery = "SELECT * FROM vocabularies WHERE id = " + mVocabularyId;
            Cursor cursor = database.rawQuery(sqlquery, null);
            cursor.moveToNext();
            vocabulary.setIntroMean(cursor.getString(8));
            vocabulary.setEn(cursor.getString(1));
            vocabulary.setMean(cursor.getString(4));
            vocabulary.setId(mVocabularyId);
            vocabulary.setTested(cursor.getInt(5));
            vocabulary.setVote(cursor.getInt(6));
            vocabulary.setStatus(cursor.getInt(9));
            vocabulary.setNote(cursor.getString(10));
            cursor.close();
        }
        catch (Exception e)
        {}
        return vocabulary;
    }





    /**
     * The inner query keeps at most 40 words containing the keyword. It ranks prefix matches (1)
     * ahead of other substring matches (2), so for "act", "action" beats "react" for a place. The
     * outer query then sorts the kept rows alphabetically by lower(en), so the rank only decides
     * which rows survive. The extra column b comes after the projection columns, so positional
     * mapping still works. The keyword is bound once for each of the three placeholders. The
     * caller owns and must close the cursor.
     */
    public Cursor searchVocabularies(String[] selectionArgs){
        String keyword = String.valueOf(selectionArgs[0]);
        String query = "SELECT * from (SELECT   a."+projection+", lower(a.en) as b from vocabularies as a  where a.en like '%' || ? || '%'" +
                " ORDER BY  CASE " +
                " WHEN a.en like ? || '%' THEN 1" +
                " WHEN a.en like '%' || ? || '%' THEN 2 " +
                " END , LOWER(en), en asc  LIMIT 40) order by b asc";
        return database.rawQuery(query, new String[]{keyword, keyword, keyword});

    }

    /**
     * getWritableDatabase may create or upgrade the database, depending on the helper.
     */
    public void open()
    {
        Log.v("database", "open");
        database = helper.getWritableDatabase();
    }

    /**
     * Upsert keyed on id. A row counts as existing only if a row is returned and its first column
     * is not NULL.
     */
    public void saveSentence(Long id, String sentence){
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("sentence", sentence);
        String sqlquery = "SELECT * FROM sentences WHERE id = " + id ;
        Cursor cursor = database.rawQuery(sqlquery, null);
        cursor.moveToFirst();
        Boolean is_exist = false;
        if (!cursor.isAfterLast() && !cursor.isNull(0)) {
            is_exist = true;
        }
        cursor.close();
        if(!is_exist){
            database.insert("sentences", null ,cv);
        }
        else{
            String where = "id = " + id;
            database.update("sentences" , cv, where, null);
        }
    }

    /**
     * Inserts the category link only when the same (cat_id, voc_id) pair is not already stored, so
     * repeated calls add no duplicate rows.
     */
    public void addVocabularyToCategory(String mVocabularyId, Long cateId){
        String sqlquery = "SELECT * FROM cat_voc WHERE cat_id = ? and voc_id = ?";
        Cursor cursor = database.rawQuery(sqlquery, new String[]{String.valueOf(cateId), String.valueOf(mVocabularyId)});
        cursor.moveToFirst();
        Boolean is_exist =  false;
        if (!cursor.isAfterLast() && !cursor.isNull(0)) {
            is_exist = true;
        }
        cursor.close();
        if(!is_exist){
            ContentValues cv = new ContentValues();
            cv.put("voc_id", mVocabularyId);
            cv.put("cat_id", cateId);
            database.insert("cat_voc", null ,cv);
        }
    }

    /**
     * Same existence check as addVocabularyToCategory, applied to the vocabulary/sentence pair in
     * voc_sentence.
     */
    public void linkVocabularyToSentence(Long mVocabularyId, Long mSentenceId){
        String sqlquery = "SELECT * FROM voc_sentence WHERE sentence_id = " + mSentenceId + " and voc_id = " + mVocabularyId   ;
        Cursor cursor = database.rawQuery(sqlquery, null);
        cursor.moveToFirst();
        Boolean is_exist =  false;
        if (!cursor.isAfterLast() && !cursor.isNull(0)) {
            is_exist =  true;
        }
        cursor.close();
        if(!is_exist){
            ContentValues cv = new ContentValues();
            cv.put("voc_id", mVocabularyId);
            cv.put("sentence_id", mSentenceId);
            database.insert("voc_sentence", null ,cv);
        }
    }

    /**
     * Upsert keyed on id. The content is stored in the "article" column. updated is written only
     * when non-empty, so an update with a blank value keeps the stored timestamp. getArticle
     * returns id 0 when the row is missing, and that selects the insert branch.
     */
    public void saveArticle(int id, String title, String content, String updated, int status, int category, int isPro, String audio){
        ContentValues value = new ContentValues();
        value.put("id", id);
        value.put("title", title);
        value.put("article", content);
        value.put("status", status);
        if(updated != null && updated.length() > 0)
            value.put("updated", updated);
        value.put("category", category);
        value.put("is_pro", isPro);
        value.put("audio", audio);

        if(getArticle(id).getId() != 0)
            database.update("articles", value, "id=" + id, null);
        else
            database.insert("articles", null, value);
    }

    /**
     * Writes only title and id. It returns "" after an update and the new row id as text after an
     * insert; SQLiteDatabase.insert gives -1 when the insert fails.
     */
    public String saveCategory(Category category){
        ContentValues values = new ContentValues();
        values.put("title", category.getTitle());
        values.put("id", category.getId());

        Category oldCategory = getCategory(category.getId());
        if(oldCategory.getId() != 0){
            database.update("categories", values, "id=" + category.getId(), null);
            return "";
        }
        else
        {
            Long mId = database.insert("categories", null, values);
            return mId.toString();
        }
    }
    /**
     * Stores 1 or 0 in like and returns the requested flag, not a value read back from the
     * database.
     */
    public boolean setLiked(Long itemId, boolean mLike) {

        ContentValues values = new ContentValues();
        values.put("like", mLike?1:0);
        database.update("vocabularies", values, "id="+itemId, null);
        return mLike;
    }
    /**
     * Upsert of the note. Any failure is taken to mean the note column is missing, so the column
     * is added and the method calls itself to retry.
     */
    public void saveVocabularyNote(Long mVocabularyId, String mNote){
        try {
            ContentValues values = new ContentValues();
            values.put("id", mVocabularyId);
            values.put("note", mNote);
            Vocabulary oldvocab = getVocabulary(mVocabularyId);
            if(oldvocab.getId() != 0) {
                database.update("vocabularies", values, "id =" + mVocabularyId, null);
            }
            else{
                database.insert("vocabularies", null, values);
            }
        }
        catch (Exception e){
            addNoteColumn();
            saveVocabularyNote(mVocabularyId, mNote);
        }
    }

    /**
     * sync is always written, as 1 when isSync is true and as 0 otherwise, together with the new
     * vote count.
     */
    public void updateVote(long id, int vote, boolean isSync)
    {
        ContentValues value = new ContentValues();
        value.put("numb_vote", vote);
        value.put("sync", 0);
        if(isSync)
            value.put("sync", 1);
        database.update("vocabularies", value, "id=" + id,null);
    }


    /**
     * A nonzero id updates that one row. Id 0 with mTested 0 clears the flag on every vocabulary.
     * Id 0 with any other value does nothing. For example, setTested(0L, 0) resets the whole quiz
     * pool that getRandomVocabulariesByCategory draws from.
     */
    public void setTested(Long mVocabularyId, int mTested){
        ContentValues values = new ContentValues();
        values.put("tested", mTested);
        if(mVocabularyId != 0)
            database.update("vocabularies", values, "id=" + mVocabularyId, null);
        else
        {
            // Update all
            if(mTested == 0)
                database.update("vocabularies", values, null, null);
        }
    }
    /**
     * Upsert that always sets status to 3. It returns "" after an update and the inserted row id
     * as text after an insert.
     */
    public String addVocabulary(int id, String en, String mean, String sentences){
        ContentValues values = new ContentValues();
        values.put("en", en);
        values.put("mean", mean);
        values.put("sentences", sentences);
        values.put("status", 3);
        values.put("id", id);



        Vocabulary vocabulary = getVocabulary(Long.valueOf(id));
        if(vocabulary.getId() != 0L){
            values.put("id", id);
            database.update("vocabularies", values, "id=" + id, null);
            return "";
        }
        else
        {

            // insert new
            Long mId = database.insert("vocabularies", null, values);
            return mId.toString();
        }
    }
    /**
     * updated is written only when non-null, and numb_vote only when positive, so updating with 0
     * votes keeps the stored count. The return value follows addVocabulary: "" for an update, the
     * new row id for an insert.
     */
    public String saveVocabulary(Vocabulary vocabulary){

        ContentValues values = new ContentValues();
        values.put("en", vocabulary.getEn());
        values.put("mean", vocabulary.getMean());
        values.put("id", vocabulary.getId());
        values.put("type", vocabulary.getType());
        values.put("pronuciation",vocabulary.getPronunciation());
        values.put("audio", vocabulary.getAudio());
        values.put("is_pro", vocabulary.getIsPro());
        if(vocabulary.getUpdated() != null)
        values.put("updated", vocabulary.getUpdated());
        if(vocabulary.getNumbVote() > 0)
            values.put("numb_vote", vocabulary.getNumbVote());

        Vocabulary oldvocab = getVocabulary(vocabulary.getId());
        if(oldvocab.getId() != 0L){
            database.update("vocabularies", values, "id=" + vocabulary.getId(), null);
            return "";
        }
        else{
            // insert new
            Long mId = database.insert("vocabularies", null, values);
            return mId.toString();
        }

    }


    /**
     * Sets learn to 1, which removes the word from the unlearned queries. Id 0 is ignored.
     */
    public void markLearned(Long mVocabularyId){
        ContentValues values = new ContentValues();
        values.put("id",mVocabularyId);
        values.put("learn", 1);
        if(mVocabularyId != 0)
            database.update("vocabularies", values, "id= ?", new String[]{Long.toString(mVocabularyId)});

    }
    /**
     * ALTER TABLE fails when the column already exists, and the exception is swallowed, so these
     * column adders can be called repeatedly.
     */
    public void addLikeColumn(){
        try {
            database.execSQL("ALTER TABLE \"vocabularies\" ADD 'like' INTEGER;");
        }
        catch (Exception e)
        {}
    }
    public void addNoteColumn(){
        try {
            database.execSQL("ALTER TABLE \"vocabularies\" ADD 'note' TEXT;");
        }
        catch (Exception e)
        {}
    }
    /**
     * DEFAULT 0 fills existing rows with 0 instead of NULL. This matters because in SQL "NULL !=
     * 1" is not true, so rows left NULL would never pass the "a.tested != 1" filter.
     */
    public void addTestedColumn(){
        try {
            database.execSQL("ALTER TABLE \"vocabularies\" ADD 'tested' INTEGER DEFAULT 0;");
        }
        catch (Exception e)
        {}
    }

    /**
     * Adds the columns the sync's reads and writes rely on, to a database copied from an older
     * asset.
     */
    public void prepareSync(String catId){
        addLikeColumn();
        addNoteColumn();
    }

    public void close() {
        helper.close();
    }

    /**
     * Turns an IOException from the helper into an unchecked Error, so a database that cannot be
     * prepared stops the caller. It returns this, so the call can be chained before open().
     */
    public VocabDatabase createDatabase()
    {
        try {
            helper.ensureDatabase();
        } catch (IOException mIOException) {
            Log.e("database", mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }
    /**
     * Maps a row selected with the projection field, in its column order. Only a like value of
     * exactly 1 marks the word as liked.
     */
    public Vocabulary cursorToVocabulary(android.database.Cursor cursor){
        Vocabulary item = new Vocabulary();
        item.setId(cursor.getLong(0));
        item.setEn(cursor.getString(1));
        item.setMean(cursor.getString(2));
        item.setIntroMean(cursor.getString(3));
        item.setType(cursor.getString(4));
        item.setPronunciation(cursor.getString(5));
        item.setAudio(cursor.getString(6));
        item.setStatus(cursor.getInt(9));
        if(cursor.getInt(7) == 1)
            item.setLiked(true);
        else
            item.setLiked(false);
        item.setNote(cursor.getString(8));
        item.setNumbVote(cursor.getInt(10));
        item.setSync(cursor.getInt(11));
        item.setIsPro(cursor.getInt(12));
        return item;
    }


    /**
     * On a query failure it adds the like and note columns and returns an empty list without
     * retrying.
     */
    public  ArrayList<Vocabulary> getLikedVocabularies(){
        Vocabulary mVocabulary;
        ArrayList<Vocabulary> values = new ArrayList<>();
        try{
            String sqlQuery = "SELECT a." +  projection + " FROM vocabularies a " +
                    "WHERE a.like = 1 ORDER BY a.id";
            Cursor cursor = database.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mVocabulary = cursorToVocabulary(cursor);
                values.add(mVocabulary);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e)
        {
            addLikeColumn();
            addNoteColumn();
        }
        return values;
    }

    /**
     * Joins through voc_sentence and returns the sentences ordered by sentence id.
     */
    public  ArrayList<Example> getSentencesByVocabulary(Integer mVocabulary){
        Example item;
        ArrayList<Example> values = new ArrayList<>();
        String sqlquery = "SELECT a.id,a.sentence FROM sentences a  "+
                "INNER JOIN voc_sentence b on a.id = b.sentence_id WHERE b.voc_id = "+
                mVocabulary+" ORDER BY b.sentence_id " ;
        Cursor cursor = database.rawQuery(sqlquery,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = cursorToSentence(cursor);
            values.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }


    /**
     * The LEFT JOIN keeps categories that have no words, and count(b.voc_id) gives them 0. The
     * count is the last column, which cursorToCategory reads at index 6. Rows are ordered by type,
     * descending.
     */
    public  ArrayList<Category> getAllCategories(){
        Log.v("database", "get Types");
        ArrayList<Category> values = new ArrayList<Category>();
        try{
            String sqlQuery = "SELECT a.*, count(b.voc_id) FROM categories a " +
                    "LEFT JOIN cat_voc b on a.id = b.cat_id GROUP BY a.id  ORDER BY type DESC ";

            Cursor cursor = database.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = cursorToCategory(cursor);
                values.add(category);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("database", "get types" + e.toString());
        }
        return values;
    }

    /**
     * Newest first by updated, ties broken by vote count. On failure it adds the like and note
     * columns and calls itself again.
     */
    public ArrayList<Vocabulary> getRecentVocabulariesByCategory(Integer catId)
    {
        Vocabulary vocabulary;
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();

        try {
            String query = "SELECT a." +  projection + " FROM vocabularies a  " +
                    "INNER JOIN cat_voc b on a.id = b.voc_id " +
                    "WHERE b.cat_id = " + catId + " ORDER BY a.updated DESC, a.numb_vote DESC " ;

            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vocabulary = cursorToVocabulary(cursor);
                values.add(vocabulary);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.v("query", "error: " + e.toString());
            addLikeColumn();
            addNoteColumn();
            return getRecentVocabulariesByCategory(catId);
        }
        return values;
    }
    /**
     * Same recovery as getRecentVocabulariesByCategory, but here the category id is a bound
     * argument and rows are ordered by vocabulary id.
     */
    public ArrayList<Vocabulary> getVocabulariesInCategory(String catId)
    {
        Vocabulary vocabulary;
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();

        try {
            String query = "SELECT a." + projection + " FROM vocabularies a  " +
                    "INNER JOIN cat_voc b on a.id = b.voc_id " +
                    "WHERE b.cat_id = ? ORDER BY b.voc_id ";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(catId)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                vocabulary = cursorToVocabulary(cursor);
                values.add(vocabulary);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.v("query", "error: " + e.toString());
            addLikeColumn();
            addNoteColumn();
            return getVocabulariesInCategory(catId);
        }
        return values;
    }


    /**
     * Returns every vocabulary linked to the sentence through voc_sentence.
     */
    public  ArrayList<Vocabulary> getVocabulariesBySentence(Long mSentenceId){
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();
        Vocabulary item;
        String sqlquery = "SELECT a." +projection+ " FROM vocabularies a  "+
                "INNER JOIN voc_sentence b on a.id = b.voc_id WHERE b.sentence_id = "+
                mSentenceId+" ORDER BY b.voc_id " ;
        Cursor cursor = database.rawQuery(sqlquery,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            item = cursorToVocabulary(cursor);
            values.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }





    /**
     * If no row exists, cursorToArticle throws before the assignment, so the placeholder with id 0
     * is returned. saveArticle depends on this.
     */
    public Article getArticle(int mArticleId){
        Article mArticle = new Article();
        mArticle.setId(0);
        mArticle.setTitle("");
        try {
            String query = "SELECT * FROM articles WHERE id = " + mArticleId;
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            mArticle = cursorToArticle(cursor);
            cursor.close();
        }
        catch (Exception e)
        {}
        return mArticle;
    }

    /**
     * Lists non-pro articles first, and newest first within each group. It returns null, not an
     * empty list, when the query throws, so callers must check for null.
     */
    public ArrayList<Article> getArticlesByCategory(int mCategoryId)
    {
        try {
            ArrayList<Article> values = new ArrayList<>();
            String query = "SELECT * FROM articles where category = "+mCategoryId+" ORDER BY is_pro asc, updated DESC";
            Cursor cursor = database.rawQuery(query, null);
            if(cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Article article = cursorToArticle(cursor);
                    values.add(article);
                    cursor.moveToNext();
                }
                cursor.close();
                return values;
            }

        }
        catch (Exception e)
        {}
        return null;
    }

    /**
     * Returns a cursor positioned on the matching row, or past the end when none matches. The
     * caller must close it. The method returns null if the query throws.
     */
    public Cursor findVocabularyCursorById(String vocabId){
        try{
            String query = "SELECT a." +  projection + " FROM vocabularies a  where a.id = ?";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(vocabId)});

            /* Return the current Vocabulary as a Cursor row */
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e){
            Log.v("query",e.toString());
        }
        return null;
    }

    /**
     * Exact, whole-word match on en. The cursor is handled the same way as in
     * findVocabularyCursorById.
     */
    public android.database.Cursor findVocabularyCursorByWord(String word){
        try{
            String query = "SELECT a." +  projection + " FROM vocabularies a  where a.en = ?";
            /* Execute the actual query */
            android.database.Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(word)});
            Log.v("query", query);
            /* Return the current Vocabulary as a Cursor row */
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e){
            Log.v("query",e.toString());
        }
        return null;
    }

    /**
     * Builds suggestions in three tiers, each capped at 10 rows and sorted by en: exact matches,
     * prefix matches that are not exact, and substring matches that are not prefix matches. For
     * "run", c holds "run", c1 holds "runner" and "running", and since 3 < 10, c2 adds "brunch".
     * The first query binds the whole selectionArgs array to a single placeholder, so it is
     * expected to hold one element.
     */
    public Cursor searchSuggestions(String[] selectionArgs){
        // This local array shadows the projection field; its entries are the keys of
        // sSuggestionProjectionMap.
        String[] projection = {
                "_ID",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
        String[] searchTerm = {
                selectionArgs[0],
                ""
        };
        String keyword = selectionArgs[0];
        Cursor c1, c2, c;

        final SQLiteQueryBuilder mSugesstionBuilder = new SQLiteQueryBuilder();
        mSugesstionBuilder.setProjectionMap(sSuggestionProjectionMap);
        mSugesstionBuilder.setTables("vocabularies");
        // Select first condition
        String whereClause = "en = ? ";
        c = mSugesstionBuilder.query(
                database,
                projection,
                whereClause,
                selectionArgs,
                null,
                null,
                "en asc ",
                "10");
        searchTerm[0] = keyword + "%";
        searchTerm[1] = keyword;
        // Select second condition
        whereClause = "en like ? and en != ?";
        c1 = mSugesstionBuilder.query(
                database,
                projection,
                whereClause,
                searchTerm,
                null,
                null,
                "en asc ",
                "10");

        searchTerm[0] = "%" + keyword + "%";
        searchTerm[1] = keyword + "%";
        // Select third condition
        whereClause = "en like ? and en NOT LIKE ?";
        c2 = mSugesstionBuilder.query(
                database,
                projection,
                whereClause,
                searchTerm,
                null,
                null,
                "en asc ",
                "10");

        // The substring tier is appended only when the first two tiers give fewer than 10 rows, so
        // at most 20 rows are returned when it is left out.
        int count = c.getCount() + c1.getCount();
        c.moveToFirst();
        c1.moveToFirst();
        c2.moveToFirst();
        if (count < 10) {
            return new MergeCursor(new Cursor[]{c,c1,c2});
        } else {
            return new MergeCursor(new Cursor[]{c,c1});
        }

    }

    /**
     * Returns the count as text, or "0" when the query fails, for example when the like column is
     * missing.
     */
    public String getLikedCount(){
        String result = "0";
        try {
            String sqlQuery = "SELECT count(a.id) FROM vocabularies a " +
                    "WHERE a.like = 1 ORDER BY a.id";
            Cursor cursor = database.rawQuery(sqlQuery, null);
            cursor.moveToFirst();
            result  = cursor.getString(0);
            cursor.close();
        }catch (Exception e)
        {
        }
        return result;
    }
    /**
     * max() over an empty table gives NULL, which is returned as "0".
     */
    public String getLastArticleUpdate(){
        Cursor c = database.rawQuery("SELECT max(a.updated) FROM articles a  WHERE  1",null);
        c.moveToFirst();

        String mLastUpdate = c.getString(0);
        if(mLastUpdate == null)
        {
            mLastUpdate = "0";
        }
        return mLastUpdate;
    }
    public String getLastVocabularyUpdate(){

        Cursor c = database.rawQuery("SELECT max(a.updated) FROM vocabularies a  WHERE  1",null);
        c.moveToFirst();

        String mLastUpdate = c.getString(0);
        if(mLastUpdate == null )
        {
            mLastUpdate = "0";
        }
        return mLastUpdate;
    }

    /**
     * The WHERE on b.cat_id drops unlinked rows, so the LEFT JOIN acts as an inner join here. A
     * category with no words gives "0".
     */
    public String getLastUpdateInCategory(String mCategoryId){

        Cursor c = database.rawQuery("SELECT max(a.updated) FROM vocabularies a " +
                "LEFT JOIN cat_voc b on a.id = b.voc_id  WHERE  b.cat_id = ?", new String[]{String.valueOf(mCategoryId)});
        c.moveToFirst();

        String mLastUpdate = c.getString(0);
        if(mLastUpdate == null )
        {
            mLastUpdate = "0";
        }
        return mLastUpdate;
    }

    /**
     * A negative maximum is clamped to 0.
     */
    public Long getMaxSentenceId(){

        Cursor c = database.rawQuery("SELECT max(a.id) FROM sentences a  WHERE  1",null);
        c.moveToFirst();

        Long mId = c.getLong(0);
        return mId < 0 ? 0 : mId;
    }

    /**
     * Same clamp as getMaxSentenceId, applied to vocabulary ids.
     */
    public int getMaxVocabularyId(){

        Cursor c = database.rawQuery("SELECT max(a.id) FROM vocabularies a  WHERE  1",null);
        c.moveToFirst();

        int mId = c.getInt(0);
        return mId < 0 ? 0 : mId;
    }

}
