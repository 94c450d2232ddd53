/*
 * Serves read-only queries over the vocabulary database under one fixed authority: search
 * suggestions, a vocabulary search and a single entry by numeric id. onCreate creates and opens
 * the database once for the provider's lifetime. query routes each URI through the matcher to one
 * database method, while delete, insert, update and getType all throw
 * UnsupportedOperationException.
 */
package com.peltenor.ieltspreparation;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.database.VocabDatabase;

public class CountryContentProvider extends ContentProvider {

    VocabDatabase database = null;
    /**
     * Built as a field initializer, before onCreate, since it needs no context.
     */
    UriMatcher uriMatcher = buildUriMatcher();

    // Match result constants
    private static final int SEARCH_SUGGEST = 1;
    private static final int COUNTRIES = 2;
    private static final int COUNTRY_ID = 3;

    /**
     * @return {@link android.content.UriMatcher} object which filters query URIs
     */
    private UriMatcher buildUriMatcher() {
        // With NO_MATCH, any other URI falls through query's switch, so query returns null for it.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

            matcher.addURI("com.peltenor.ieltspreparation.CountryContentProvider", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);

            matcher.addURI("com.peltenor.ieltspreparation.CountryContentProvider", "countries", COUNTRIES);

            // '#' matches only a numeric last segment, which query reads back with
            // getLastPathSegment.
            matcher.addURI("com.peltenor.ieltspreparation.CountryContentProvider", "countries/#", COUNTRY_ID);

        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }
    /**
     * Points at the countries path, which the matcher maps to COUNTRIES.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.peltenor.ieltspreparation.CountryContentProvider/countries");
    @Override
    public boolean onCreate() {

        database = new VocabDatabase(getContext());
        database.createDatabase();
        database.open();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        switch (uriMatcher.match(uri)  ) {
            case SEARCH_SUGGEST:
                // Selection args go straight to the database search; projection, selection and
                // sortOrder are ignored in every case.
                cursor =  database.searchSuggestions(selectionArgs);
                break;
            case COUNTRIES:
                cursor =  database.searchVocabularies(selectionArgs);
                break;
            case COUNTRY_ID:
                String id = uri.getLastPathSegment();
                cursor = database.findVocabularyCursorById(id);
                break;
        }

        return  cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
