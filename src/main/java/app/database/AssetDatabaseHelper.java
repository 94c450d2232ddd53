package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The same name is used for the asset file and the on-device database file, so both must
     * match.
     */
    private static String dbName = "ieltsVocsv21.sqlite";
    private static String dbPath = "";
    private final Context context;
    private SQLiteDatabase database;

    public AssetDatabaseHelper(Context context) {
        // Version 7 is the newest one onUpgrade handles; raising it needs a matching step there.
        super(context, dbName, null, 7);
        this.context = context;
        // The Android's default system path of your application database.
        dbPath = context.getDatabasePath(dbName).getParent() + "/";
    }

    /**
     * True only if the file exists and opens read-write. A file that cannot be opened is deleted,
     * so a fresh copy can replace it.
     */
    private boolean isDatabaseValid() {
        SQLiteDatabase checkDatabase = null;

        File file = new File(dbPath+dbName);
        if(file.exists()) {
            try {
                checkDatabase = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                //file is not a usable database; it is deleted below.
            }

            if (checkDatabase != null) {
                checkDatabase.close();
            }
            else
                file.delete() ;
        }

        return checkDatabase != null ? true : false;
    }

    //the schema comes from the database copied from the assets, so nothing is created here.
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyFromAssets() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(dbName);

        // Path to the just created empty db
        String outFileName = dbPath + dbName;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            //Close the streams, also when a read or write fails
            myOutput.close();
            myInput.close();
        }

    }

    @Override
    public synchronized void close() {
        if(database != null)
            database.close();

        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);

        //================================= Upgrade to 3 =================================
        if(oldVersion < 3) {
            // Each column is added in its own try, so a column that already exists does not stop
            // the others from being added.
            try {
                db.execSQL("ALTER TABLE \"vocabularies\" ADD 'note' TEXT;");
            }
            catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE \"vocabularies\" ADD 'tested' INTEGER DEFAULT 0;");
            }
            catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE \"vocabularies\" ADD 'updated' DATETIME;");
            }
            catch (Exception e) {
            }
        }

        //================================= Upgrade to 4 =================================
        if(oldVersion < 4) {
            // The steps are cumulative and run in order. For example, a database at version 2 gets
            // every step up to 7. From here through step 6 errors are not caught and leave
            // onUpgrade.
            db.execSQL("ALTER TABLE \"vocabularies\" ADD 'learn' INTEGER;");
        }

        //================================= Upgrade to 5 =================================
        if(oldVersion < 5) {
            db.execSQL("ALTER TABLE \"vocabularies\" ADD 'sync' INTEGER;");
            db.execSQL("ALTER TABLE \"vocabularies\" ADD 'numb_vote' INTEGER;");
        }

        //================================= Upgrade to 6 =================================
        if(oldVersion < 6) {
            db.execSQL("ALTER TABLE \"vocabularies\" ADD 'is_pro' INTEGER  DEFAULT 0;");
        }

        //================================= Upgrade to 7 =================================
        if(oldVersion < 7) {

            // Each column is added in its own try, so one that already exists does not stop the
            // other from being added.
            try {
                db.execSQL("ALTER TABLE \"articles\" ADD 'is_pro' INTEGER  DEFAULT 0;");
            }
            catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE \"articles\" ADD 'audio' TEXT;");
            }
            catch (Exception e) {
            }
        }

        Log.v("database_upgrade", "Upgrade from: " + oldVersion + " to " + newVersion);

    }

    public void ensureDatabase() throws IOException {
        if(!isDatabaseValid()) {

            // By calling this method and empty database will be created into the default system path
            // of your application so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();

            // Close the empty database before the copy overwrites its file.
            this.close();

            try {

                copyFromAssets();

            } catch (IOException e) {
                // A failed copy is turned into an Error rather than a checked exception.
                throw  new Error("ErrorCopyingDataBase");
            }
        }
    }
}
