package com.welvotor.englishidiom;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dictionary.DictionaryPresenter;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.Random;

import ads.AdApplication;
import ads.AdConfig;
import core.CategoryListFragment;
import core.QuizFragment;
import core.WordListFragment;

import adapter.DrawerAdapter;

import data.Category;
import data.IdiomDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.DrawerItem;

import util.AppSettings;

/**
 * Main screen. The drawer lists the categories, and the content frame shows the fragment for the
 * selected category.
 */
public class IdiomsActivity
   extends AppCompatActivity
{

    public static IdiomDatabase db;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    ArrayList<Category> categories;
    private TypedArray iconArray;
    private ArrayList<DrawerItem> menuItems;
    private DrawerAdapter menuAdapter;
    AdApplication adApp;
    // Used to store the last screen title.
    private CharSequence contentTitle;
    public Boolean onListScreen = true;
    public static Category currentCategory;

    public Boolean drawerOpenFlag = false;
    public int selectedPos = 0;
    public static AppSettings prefs;

    private CharSequence drawerTitle;
    private ActionBar actionBar;
    private Toolbar toolbar;

    /** Swaps fragments in the main content view */
    private void selectCategory( int pos )
    {
        // Create a new category list fragment and specify the word category to show based on
        // position.
        Fragment newContent = new CategoryListFragment();
        Bundle tbArgs = new Bundle();
        // currentCategory is static and is read by onBackPressed and startTest. cat_pos keeps the
        // last chosen position in the settings.
        currentCategory = categories.get(pos);
        prefs.putInt("cat_pos", pos);

        // Send the catID to create the word list
        tbArgs.putInt( "catID", Integer.parseInt( categories.get(pos).getId() ) );
        newContent.setArguments( tbArgs );

        // Show this fragment in the frame container
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace( R.id.frame_container, newContent ).commit();

        // Highlight the selected item, update the title, and close the drawer
        drawerList.setItemChecked( pos, true );
        drawerList.setSelection( pos );
        setTitle( categories.get( pos ).getTitle() );
        drawerLayout.closeDrawer( drawerList );
    }
    private void initActionBar()
    {
        //set up the actionbar
        actionBar = getSupportActionBar();

    }
    /* Handles clicks on the drawer items */
    private class NavItemClickListener
       implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            prefs.shouldShowBanner();
            selectCategory( position );
        }
    }

    @Override
    public void finish()
    {
        // Closes the shared static database before finishing, so db must not be used after this.
        db.close();

        super.finish();
    }
    public void showHelp( String keyword )
    {
        DictionaryPresenter presenter = new DictionaryPresenter(this);
        presenter.lookUp(keyword);
    }

    @Override
    public void onBackPressed()
    {
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Back from a quiz returns to the word list of currentCategory at the saved voc_pos
            // instead of leaving the category.
            if (currentFragment instanceof QuizFragment) {
                Fragment fragment = WordListFragment.newInstance(prefs.getInt("voc_pos", 0));
                Bundle args = new Bundle();
                args.putInt("catID", Integer.parseInt(currentCategory.getId()));
                fragment.setArguments(args);
                // Go back to the word list of the current category
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                return;
            } else if (currentFragment instanceof CategoryListFragment) {
                onListScreen = true;
                if (!drawerLayout.isDrawerOpen(drawerList))
                    drawerOpenFlag = false;
            } else
                onListScreen = false;
            // If we are on category list
            if (onListScreen) {
                // On the category list, the first back press opens the drawer and sets
                // drawerOpenFlag. A second press with the flag still set finishes the activity.
                if (!drawerOpenFlag) {
                    drawerLayout.openDrawer(drawerList);
                    drawerOpenFlag = true;
                } else {
                    finish();
                }
            } else {
                drawerOpenFlag = false;
                // selectedPos is only assigned in onCreate, so this returns to the category given
                // by the launching intent.
                selectCategory(selectedPos);
                onListScreen = true;
            }
        } catch (Exception | NoSuchFieldError e) {

        }
    }

    @Override
    public void onConfigurationChanged( Configuration config )
    {
        super.onConfigurationChanged( config );
        drawerToggle.onConfigurationChanged( config );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {

        }
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main_idiom_lib );

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        initActionBar();

        prefs = new AppSettings( this );
        adApp = (AdApplication) this.getApplication();
        adApp.attach(this);
        try {
            // This is for the main database ...
            db = new IdiomDatabase( this );
        } catch (Exception e) {

        }
        // drawerTitle keeps the launch title while setTitle replaces contentTitle on every
        // category change. The toggle callbacks switch the action bar between the two.
        contentTitle = drawerTitle = getTitle();

        //Cache the Resource references for the menu items
        iconArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        // Locate the DrawerLayout
        drawerLayout = (DrawerLayout)findViewById( R.id.drawer_layout );
        // Locate the ListView
        drawerList = (ListView) findViewById( R.id.list_slidermenu );
        // Add the menu items
        menuItems = new ArrayList<DrawerItem>();
        if ((categories = db.getCategories()).size() > 0) {
            int pos = 0;
            for (final Category cat : categories) {
                // Drawer items are added in the same order as categories, so a drawer position is
                // also a categories index. That index is stored as the item's string.
                menuItems.add(new DrawerItem(cat.getTitle(),
                        R.drawable.ic_access, false, Integer.toString(pos)));
                pos++;
            }
            // getExtras() returns null when the intent carries no extras, so the launching intent
            // must carry some. "catid" must be a valid categories index or get throws. It defaults
            // to the first category.
            selectedPos = getIntent().getExtras().getInt("catid", 0);
            currentCategory = categories.get(selectedPos);
        }
        // Recycle the typed array
        iconArray.recycle();
        // Set a listener for drawer clicks
        drawerList.setOnItemClickListener( new NavItemClickListener() );
        // Pass the context and menu items to the menu adapter
        menuAdapter = new DrawerAdapter( getApplicationContext(), menuItems);
        // Set the menu adapter on the ListView
        drawerList.setAdapter( menuAdapter );


        actionBar.setDisplayHomeAsUpEnabled( true );

        actionBar.setHomeButtonEnabled( true );

        // Mix the navigation drawer toggle into the overall structure
        drawerToggle = new ActionBarDrawerToggle(
           this,
           drawerLayout,
                toolbar,
           R.string.app_name, // drawer open
           R.string.app_name // drawer closed
        )
        {
           @Override
           public void onDrawerOpened( View view )
           {
              actionBar.setTitle( drawerTitle );
              invalidateOptionsMenu();
           }

           @Override
           public void onDrawerClosed( View dView )
           {
              actionBar.setTitle( contentTitle );
              invalidateOptionsMenu();
           }

        };

        drawerLayout.setDrawerListener( drawerToggle );
        // If we've not done this before, then load up the default fragment.
        if( savedInstanceState == null )
           selectCategory( selectedPos );
        if (!AdConfig.adsRemoved) {
            adApp.showBanner(this, prefs, AdConfig.admobBannerId);
        }
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        try {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }
        if (!AdConfig.adsRemoved && prefs.isAdAllowed()) {
            // rate must be positive or nextInt throws. With the default of 100, rand <= 18 holds
            // for 19 of 100 draws. The request below is sent after this check, so a rate it stores
            // only applies from a later launch.
            int rate = prefs.getInt("adrate", 100);
            int rand = new Random().nextInt(rate);
            if (rand <= 18) {
                adApp.showInterstitial(this, prefs);
                // Stored as 20 seconds after the current time.
                prefs.putLong("lastclickad", System.currentTimeMillis() + (1000 * 20));
            }
        }
        Ion.with(this).load("http://learnapp.example/promote?package="+ this.getPackageName()).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                if(response != null && response.getResult() != null && response.getHeaders().code() == 200) {
                    // Only a non-null response with its body that passes the 200 check is saved. The
                    // raw body is stored before parsing, so it is kept even when the JSON below is invalid.
                    prefs.putString("promote", response.getResult());
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(response.getResult());
                        // adrate is read from the last array element. An empty array, a non-array
                        // body or a missing key throws JSONException before putInt is reached.
                        JSONObject item = jsonArr.getJSONObject(jsonArr.length()-1);
                        prefs.putInt("adrate", item.getInt("adrate"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.mn_activity_list_idioms, menu );

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Binds the search view to the searchable configuration registered for this component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The toggle gets the item first, so the toolbar navigation button works the drawer before
        // the switch is reached.
        if( drawerToggle.onOptionsItemSelected( item ) )
           return true;

        switch( item.getItemId() )
        {
            case R.id.action_favorite_idioms:
                startActivity( new Intent( this, favoriteActivity.class ) );
                return true;
            default:
               break;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );
        // Syncing here, after onCreate has restored state, makes the toggle indicator match the
        // drawer.
        drawerToggle.syncState();

    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        drawerLayout.setVisibility( View.VISIBLE );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void setTitle( CharSequence title )
    {
        // contentTitle is kept so the toggle callback can show it again. actionBar must already be
        // assigned, which initActionBar does before any category is selected.
        contentTitle = title;
        actionBar.setTitle( contentTitle );
    }

    public void startTest(View view) {
        Intent quiz = new Intent(this, IdiomLibTestActivity.class);
        // The test screen reads this extra as "catId", a different key from the "catid" extra this
        // activity reads.
        quiz.putExtra("catId", Integer.valueOf(currentCategory.getId()));
        startActivity(quiz);
    }
}
