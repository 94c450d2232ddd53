package core;

import android.content.ContentProvider;
import android.net.Uri;

/**
 * Contract of the idiom provider: the URI of its idiom list, to which an idiom id is appended.
 * The provider hands its own authority and URI to the fields below when it is created.
 */
public abstract class IdiomContract extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.welvotor.myapplication.IdiomSearchProvider/countries");

    protected String authority;
    protected Uri contentUri;
}
