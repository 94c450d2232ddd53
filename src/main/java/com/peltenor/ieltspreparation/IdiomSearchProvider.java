package com.peltenor.ieltspreparation;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import core.IdiomContract;

import data.IdiomDatabase;

/**
 * Read-only provider serving idiom search suggestions, the idiom list and single idioms.
 */
public class IdiomSearchProvider extends IdiomContract
{
	public static String AUTHORITY = "com.welvotor.myapplication.IdiomSearchProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/countries");

	// Codes returned by the UriMatcher
	private static final int SEARCH_SUGGEST = 1;
	private static final int COUNTRIES = 2;
	private static final int COUNTRIES_ID = 3;
	private static final String COUNTRIES_TABLE_NAME = "countries";

    IdiomDatabase dbHelper = null;
    
    /**
     * Built while the provider is constructed, before onCreate, from the static AUTHORITY.
     * Changing AUTHORITY later does not change which URIs match.
     */
    UriMatcher uriMatcher = buildUriMatcher();

    /** Initialize the provider */
    @Override
    public boolean onCreate() {
        dbHelper = new IdiomDatabase(getContext());
        // Hands this provider's authority and URI to the fields inherited from IdiomContract.
        authority = AUTHORITY;
        contentUri = CONTENT_URI;
		return true;
    }
    
    /** Build and return a {@link UriMatcher} for the supported {@link Uri} variations. */
    private UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, COUNTRIES_TABLE_NAME, COUNTRIES);
        // The "#" wildcard matches digits only, so "countries/abc" gives NO_MATCH and query
        // returns null.
        matcher.addURI(AUTHORITY, (COUNTRIES_TABLE_NAME + "/#"), COUNTRIES_ID);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    /** Perform a database query by URI.
     *
     * <p>Search suggestions and the idiom list are filtered by the selection arguments;
     * a single idiom is looked up by the last path segment. Unknown URIs return null.</p>
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {
		Cursor result = null;
		Log.v("Uri", uri.toString());
		// Projection, selection and sortOrder are never used. Only selectionArgs or the path id
		// reach IdiomDatabase.
		switch (uriMatcher.match(uri)) 
		{			
			case SEARCH_SUGGEST:
	            result = dbHelper.getSuggestions(selectionArgs);
				break;
			case COUNTRIES:
	            result = dbHelper.searchIdioms(selectionArgs);
				break;

			case COUNTRIES_ID:
                // This is always a digit string, because the pattern ends in "#".
                String itemId = uri.getLastPathSegment();
                result = dbHelper.getWordById(itemId);
                break;
            
			default:
				break;
		}
		return result;
    }

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException();
	}
	
}
