/*
 * Hosts the vocabulary screens: a navigation drawer lists a favourites entry and the categories
 * read from a local vocabulary database, and picking an entry swaps a word list fragment into the
 * frame container. rebuildDrawerItems fills the drawer from the shared static vocabularyStore, and
 * selectCategory maps a drawer position to a category and saves it under "cat_pos". Back presses,
 * notification launches, the sync menu item and returns from the add screen all go back through
 * selectCategory. syncCategory posts a category id to the vocabulary server with Ion, writes the
 * returned words, categories and sentences through a second database connection, then rebuilds the
 * drawer. Interstitial and banner ads are shown on creation and on finish when a random draw falls
 * within a stored rate.
 */
package com.peltenor.ieltspreparation;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.DrawerAdapter;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;
import app.database.VocabDatabase;
import app.dictionary.DictionaryPresenter;
import app.vocab.ui.FlashcardFragment;
import app.vocab.ui.SettingsFragment;
import app.vocab.ui.WordListFragment;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import model.Category;
import model.DrawerItem;
import model.Vocabulary;

public class MainActivity extends BaseActivity {
    /**
     * Set by addNew before the add screen opens; onPostResume reads and clears it to refresh the
     * current category's count and reload its list.
     */
    static boolean needsRefresh;
    /**
     * Opened in onCreate and closed in finish; the drawer callbacks and the notification path read
     * it directly.
     */
    public static VocabDatabase vocabularyStore;
    private CharSequence appTitle;
    private ArrayList<DrawerItem> drawerItems;
    private CharSequence currentTitle;
    private DrawerAdapter drawerAdapter;
    /**
     * Stays null until a category position other than 0 is selected; addNew and startTest read its
     * id.
     */
    private Category selectedCategory;
    public Boolean isCategoryScreen = true;
    /**
     * True from the start of a request until its callback ends, so only one category sync runs at
     * a time.
     */
    public Boolean isSyncing = false;
    DictionaryPresenter dictionary;
    /**
     * setTitle shows the banner again only while this is above zero.
     */
    public int titleUpdates = 0;
    private ActionBar actionBar;
    MyApp app;
    int idCounter = 0;
    MenuItem searchMenuItem;
    SearchView searchView;
    private DrawerLayout drawerLayout;
    private ListView categoryList;
    private TypedArray categoryIcons;
    /**
     * Null before any selection, 0 for favourites, otherwise the id of the selected category; the
     * sync menu item acts only when it is above 0.
     */
    private Long currentCatId = null;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    AppHelper prefs;
    /**
     * Drawer position p above 0 maps to categories.get(p - 1), because position 0 is always the
     * favourites entry.
     */
    ArrayList<Category> categories;

    public MainActivity() {
        this.selectedCategory = null;
    }

    private void maybeShowAd() {
        if (this.prefs.shouldShowAds()) {
            this.app.showAdmobBanner(this, this.prefs);
        }
    }

    private void initDictionary() {
        this.dictionary = new DictionaryPresenter(this);
    }

    /**
     * Clears and refills the same list object the adapter was built on, so callers only need
     * notifyDataSetChanged afterwards; index 0 is favourites with the liked count, then one entry
     * per category in database order.
     */
    private void rebuildDrawerItems() {
        categories = vocabularyStore.getAllCategories();
        drawerItems.clear();
        drawerItems.add(new DrawerItem("Favorite Vocabularies",R.drawable.heart, false,vocabularyStore.getLikedCount()));
        if (categories.size() > 0) 
            for (int i = 1; i <= categories.size(); i++) 
            {
                String title = categories.get(i - 1).getTitle();
                // Only the drawer label gets the "Academic - " prefix; the title set in
                // selectCategory uses the bare category title.
                if (categories.get(i - 1).getType().equals("Academic")) {
                    title = "Academic - " + title;
                }
                // icons repeat when there are more categories than icons
                if (i < this.categoryIcons.length()) {
                    // Worked example with 5 icons: i from 1 to 4 takes this branch and uses icons
                    // 0 to 3, i = 5 uses 4 % 5 = 4, and i = 7 wraps to icon 6 % 5 = 1.
                    this.drawerItems.add(new DrawerItem(title, this.categoryIcons.getResourceId(i -1, -1), true,categories.get(i - 1).getCount()));
                } else {
                    this.drawerItems.add(new DrawerItem(title, this.categoryIcons.getResourceId((i - 1) % this.categoryIcons.length(), -1), true,categories.get(i - 1).getCount()));
                }
            } 
    }

    /**
     * Takes a drawer position, saves it as "cat_pos", builds a WordListFragment whose "catID"
     * argument is 0 for favourites or the category id, sets the title, and for categories may
     * start an automatic sync.
     */
    private void selectCategory(int position) {
        this.categoryList.setItemChecked(position, true);
        this.categoryList.setSelection(position);
        Fragment fragment = new WordListFragment();
        Bundle args = new Bundle();
        this.prefs.saveInt("cat_pos", position);
        // Favourites leave "voc_cat_id" and selectedCategory untouched, so they keep the last real
        // category.
        if (position == 0) {
            args.putInt("catID", 0);
            setTitle("Favorite vocabularies");
            this.currentCatId = 0L;
        } else {
            this.currentCatId = this.categories.get(position - 1).getId();
            this.prefs.saveLong("voc_cat_id", this.currentCatId);
            this.selectedCategory = categories.get(position - 1);
            // The long id goes through a string into an int; an id outside int range makes
            // Integer.valueOf throw NumberFormatException.
            args.putInt("catID", Integer.valueOf(Long.toString(this.currentCatId)));
            setTitle(this.categories.get(position - 1).getTitle());

            // The stored "last_sync_" value is a deadline (sync time plus one hour), so comparing
            // it with now allows an automatic sync only on Wi-Fi and once the hour has passed.
            if (this.prefs.isOnline() && this.prefs.isWifiConnected() && this.prefs.loadLong("last_sync_" + this.currentCatId) < System.currentTimeMillis()) {
                syncCategory(Long.toString(this.currentCatId));
                Log.v("sync", "sync auto");
            }
        }
        fragment.setArguments(args);
        // Replacing the fragment in frame_container discards whatever screen was showing,
        // including flashcards or settings.
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        this.drawerLayout.closeDrawer(this.categoryList);
    }

    private void setupActionBar() {
        this.actionBar = getSupportActionBar();
    }

    /**
     * Shows a blocking spinner, posts the category id and package name as form parameters, and in
     * the callback stores every returned word with its category link and sentences, stores a sync
     * deadline, rebuilds the drawer and reloads the word list.
     */
    private void syncCategory(String cat_id) {
        if (this.isSyncing) {
            Log.v("sync", " cat_id: " + cat_id);
            return;
        }
        vocabularyStore.prepareSync(cat_id);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The local word count only picks the dialog text: the empty alert when the category has
        // no stored words yet, otherwise the syncing message.
        if (vocabularyStore.getVocabulariesInCategory(cat_id).size() == 0) {
            progressDialog.setMessage(getResources().getString(R.string.empty_alert));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.syncing));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Not cancellable, so the spinner stays until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set before the request so that a second call while it is in flight returns at the check
        // above.
        this.isSyncing = true;
        try {
            // A separate connection is opened for the writes in the callback and closed there once
            // the response is handled.
            final VocabDatabase syncDatabase = new VocabDatabase(this);
            syncDatabase.createDatabase();
            syncDatabase.open();
            Ion.with(this).load("https://vocab-server.example/apiil/syncVocsByCat").setBodyParameter("cat_id", cat_id).setBodyParameter("package", getPackageName()).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String response) {
                    try {
                        // The response must be a JSON array of word objects; each one also carries
                        // its category id and title and a "sentences_values" array.
                        JSONArray results = new JSONArray(response);
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject c = results.getJSONObject(i);
                            Vocabulary word = new Vocabulary();
                            word.setId(c.getLong("id"));
                            word.setEn(c.getString("en"));
                            word.setType(c.getString("type"));
                            word.setMean(c.getString("mean"));
                            word.setAudio(c.getString("audio"));
                            word.setPronunciation(c.getString("pronuciation"));
                            word.setUpdated(c.getString("updated"));
                            word.setNumbVote(c.getInt("liked"));
                            word.setIsPro(c.getInt("is_pro"));
                            syncDatabase.saveVocabulary(word);
                            Log.v("mean: ", c.getString("mean"));
                            Category cat = new Category();
                            cat.setId(c.getLong("cat_id"));
                            cat.setTitle(c.getString("title"));
                            syncDatabase.saveCategory(cat);
                            // Each word is linked to the category given in its own object, by the
                            // word id as a string.
                            syncDatabase.addVocabularyToCategory(Long.toString(word.getId()), cat.getId());
                            JSONArray jsonArray = c.getJSONArray("sentences_values");
                            if (jsonArray.length() > 0) {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject s = (JSONObject) jsonArray.get(j);
                                    // Each sentence is saved under its own id and then linked to
                                    // the current word.
                                    syncDatabase.saveSentence(s.getLong("id"), s.getString("sentence"));
                                    syncDatabase.linkVocabularyToSentence(word.getId(), s.getLong("id"));
                                }
                            }
                        }
                        // next automatic sync of this category is allowed after one hour
                        MainActivity.this.prefs.saveLong("last_sync_" + cat_id, System.currentTimeMillis() + 3600000);
                        // Drawer counts are rebuilt from categories, which are read again.
                        MainActivity.this.rebuildDrawerItems();
                        MainActivity.this.drawerAdapter.notifyDataSetChanged();
                        // The list is reloaded at the saved "cat_pos" only while a word list is
                        // showing, so flashcards or settings on screen are not replaced by a sync.
                        if(getFragmentManager().findFragmentById(R.id.frame_container) instanceof WordListFragment) {
                            MainActivity.this.selectCategory(MainActivity.this.prefs.loadInt("cat_pos", 0));
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    catch(Exception ex)
                    {

                    }
                    // These three steps run after both catch blocks, so the dialog closes, the
                    // connection closes and the flag clears even when parsing fails.
                    progressDialog.dismiss();
                    syncDatabase.close();
                    MainActivity.this.isSyncing = false;
                }
            });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Opens the add screen for the selected category's id cast to int; needsRefresh makes
     * onPostResume update that category's count and list when the activity resumes.
     */
    public void addNew(View view) {
        Intent n = new Intent(MainActivity.this, addVocActivity.class);
        n.putExtra("catId", (int) this.selectedCategory.getId());
        startActivity(n);
        needsRefresh = true;
    }

    /**
     * Closes the shared database, recycles the icon array and may show an AdMob interstitial
     * before the activity finishes.
     */
    @Override
    public void finish() {
        vocabularyStore.close();
        this.categoryIcons.recycle();
        // nextInt(100) yields 0..99. With adrate 30, adRate is 28 and values 0..28 pass, a 29
        // in 100 chance.
        int adRate = prefs.loadInt("adrate", AppConstants.adRate) - 2;
        if (new Random().nextInt(100) <= adRate && this.prefs.shouldShowAds()) {
            try {
               app.showAdmobInterstitial(this, prefs);
            } catch (Exception ex) {
            }
        }
        vocabularyStore.close();
        super.finish();
    }

    /**
     * Post-increment: returns the current value and then advances it, so the first call returns 0
     * and the next 1.
     */
    public int nextId() {
        int i = this.idCounter;
        this.idCounter = i + 1;
        return i;
    }

    /**
     * Leaving settings opens flashcards, leaving a word list finishes the activity, and leaving
     * any other screen returns to the word list at the saved "cat_pos".
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.frame_container);
            if (fragment instanceof SettingsFragment) {
                // Back from the settings reopens the cards they were opened from (a category or the
                // favourites) at the saved "voc_pos" position, instead of leaving the activity.
                fragment = new FlashcardFragment(((SettingsFragment) fragment).words,getSharedPreferences("ielts", MODE_PRIVATE).getInt("voc_pos", 0));
                Bundle args = new Bundle();
                // Flashcards get the same "catID" argument as word lists, taken from the current
                // category id.
                args.putInt("catID", this.currentCatId.intValue());
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                return;
            }
            // The result is stored in isCategoryScreen, so the field reflects the screen seen at
            // the last back press.
            Boolean onCategoryScreen;
            if (fragment instanceof WordListFragment) {
                onCategoryScreen = true;
            } else {
                onCategoryScreen = false;
            }
            this.isCategoryScreen = onCategoryScreen;
            if (this.isCategoryScreen) {
                finish();
            } else {
                selectCategory(this.prefs.loadInt("cat_pos", 0));
            }
        } catch (Exception e) {
        } catch (NoSuchFieldError ex)
        {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must get configuration changes too, so its drawer indicator stays in step
        // with the drawer.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        this.prefs = new AppHelper(this);
        super.onCreate(bundle);
        setContentView(R.layout.dictionary_main);
        this.app = (MyApp) getApplication();
        this.app.reloadBannerIfNeeded();

        this.app.loadAdmobInterstitial();

        this.toolbar = (Toolbar) findViewById(R.id.tool_bar3);
        setSupportActionBar(this.toolbar);
        setupActionBar();
        try {
            // Each creation replaces the static store with a new, opened instance.
            vocabularyStore = new VocabDatabase(this);
            vocabularyStore.createDatabase();
            vocabularyStore.open();
        } catch (Exception e) {
        }
        this.currentTitle = getTitle();
        this.appTitle = currentTitle;
        // Must be loaded before rebuildDrawerItems, which indexes it; finish recycles it.
        this.categoryIcons = getResources().obtainTypedArray(R.array.category_icons);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.categoryList = (ListView) findViewById(R.id.slidermenulist);
        this.drawerItems = new ArrayList<>();
        rebuildDrawerItems();
        this.categoryList.setOnItemClickListener(new CategoryClickListener());   
        // The adapter wraps the list filled just above, so later rebuilds of drawerItems show up
        // after notifyDataSetChanged.
        this.drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
        this.categoryList.setAdapter(this.drawerAdapter);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, only the favourites entry is rebuilt with a fresh
                // liked count; category counts change only on rebuild or in onPostResume.
                drawerItems.set(0, new DrawerItem("Favorite Vocabularies",R.drawable.heart, false,vocabularyStore.getLikedCount()));
                drawerAdapter.notifyDataSetChanged();
                // The screen title is kept while the drawer shows the app title; onDrawerClosed
                // restores it.
                currentTitle = actionBar.getTitle();
                actionBar.setTitle(appTitle);
                invalidateOptionsMenu();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                actionBar.setTitle(currentTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
        // The -1 default means no position was ever saved, so a first launch opens position 1, the
        // first category, not favourites.
        int position = this.prefs.loadInt("cat_pos", -1);
        if (position == -1) {
            position = 1;
        }
        // A saved state exists only on recreation, when the fragment manager restores the previous
        // fragment, so a selection is made only on a fresh start.
        if (bundle == null) {
            selectCategory(position);
        }
        // The drawer is opened on every creation, over whatever list was selected.
        drawerLayout.openDrawer(categoryList);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        try {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e3) {
        }
        maybeShowAd();
        initDictionary();
        // Example with adRate 30: a first draw r of 0 to 30 passes the rate check, and the saved
        // "lastclickad" time and the start count are updated whether or not an interstitial is
        // shown.
        if (this.prefs.shouldShowAds()) {
            Random rd = new Random();
            int r = rd.nextInt(100);
            int adRate = this.prefs.loadInt("adrate", AppConstants.adRate);
            if (this.prefs.shouldShowInterstitial() && r <= adRate) {
                // When "key_startapp" is "appnext", the interstitial is shown only if r < adRate / 3,
                // e.g. r < 10 for adRate 30. Otherwise r <= adRate is enough.
                if (!"appnext".equals(this.prefs.loadString("key_startapp")) || r < adRate / 3) {
                    // A second, independent draw picks the network: values below maxAdRate show
                    // the Facebook interstitial, the rest the AdMob one.
                    if (rd.nextInt(100) < AppConstants.maxAdRate) {
                        app.showFacebookInterstitial();
                    } else {
                        app.showAdmobInterstitial(this, prefs);
                    }
                }

                // Stores a time 35 seconds ahead of now under "lastclickad".
                this.prefs.saveLong("lastclickad", System.currentTimeMillis() + 35000);
                AppConstants.startCount++;
            }
        }

        // A notification launch first shows the saved category list, then replaces it with
        // flashcards of that category's recent words at the given position; "cat_id" falls back to
        // 19 when the extra is missing.
        Intent i = getIntent();
        if (i.getBooleanExtra("notification", false)) {
            int position1 = i.getIntExtra("position", 0);
            selectCategory(this.prefs.loadInt("cat_pos"));
            currentCatId = i.getLongExtra("cat_id", 19);
            FlashcardFragment fr = new FlashcardFragment(MainActivity.vocabularyStore.getRecentVocabulariesByCategory(Integer.valueOf(String.valueOf(currentCatId))), position1);
            prefs.saveInt("vocs_list_pos_" + this.currentCatId, position1);
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();
            // "voc_pos" in the "ielts" preferences is where onBackPressed reopens flashcards after
            // settings.
            SharedPreferences.Editor edit = getSharedPreferences("ielts", MODE_PRIVATE).edit();
            edit.putInt("voc_pos", position1);
            edit.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search view is bound to this activity's searchable configuration and gets a submit
        // button.
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        this.searchView = (SearchView) searchMenuItem.getActionView();

        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the item first, so the home icon opens and closes the drawer before the
        // menu switch is reached.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.example.ielts.reading.listening.writing");
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                return true;

            case R.id.action_upgrade:
                this.prefs.openApp("com.example.ieltsvocabulariespro");
                return true;
            
            case R.id.action_reading_listening_writing:
                startActivity(new Intent(this, IELTSActivity.class));
                return true;

            // Offline shows a toast; favourites (id 0) or no selection (null) consume the click
            // without syncing.
            case R.id.action_sync:
                if (!this.prefs.isOnline()) {
                    this.prefs.showToast("Please connect to internet to SYNC all vocabularies!");
                    return true;
                } else if (this.currentCatId != null && this.currentCatId > 0) {
                    syncCategory(Long.toString(this.currentCatId));
                    Log.v("sync", "sync click");
                    return true;
                } else {
                    return true;
                }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.drawerToggle.syncState();
    }

    /**
     * Runs only after addNew set needsRefresh; re-reads categories, updates the count of the
     * drawer entry at the saved position from categories.get(position - 1), and reloads that list.
     */
    @Override
    protected void onPostResume() {
        try {
            if (needsRefresh) {
                needsRefresh = false;
                int position = prefs.loadInt("cat_pos");
                this.categories = vocabularyStore.getAllCategories();
                if (this.drawerItems.size() >= position) {
                    DrawerItem item = this.drawerItems.get(position);
                    item.setCount(this.categories.get(position - 1).getCount());
                    this.drawerItems.set(position, item);
                    selectCategory(position);
                    this.drawerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
        }
        super.onPostResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.drawerLayout.setVisibility(View.VISIBLE);
    }

    public void openOcDic(View view) {
        this.prefs.openApp("com.example.englishdictionary");
    }

    /**
     * Streams audio for the text from the server, with spaces sent as "+" and newlines as ".";
     * playback starts once preparation finishes, and on completion the button is unpressed and the
     * player released.
     */
    public void playAudio(String text, final ImageView v) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource("https://vocab-server.example/get_audios1.php?q=" + text.replace(' ', '+').replace('\n', '.'));
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    v.setPressed(false);
                    player.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps currentTitle in step so that closing the drawer restores this title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.currentTitle = title;
        this.actionBar.setTitle(title);
        if (this.titleUpdates > 0) {
            this.app.showAdmobBanner(this, this.prefs);
        }
    }

    /**
     * Opens the test screen for the selected category's id cast to int.
     */
    public void startTest(View view) {
        Intent n = new Intent(MainActivity.this, testActivity.class);
        n.putExtra("catId", (int) this.selectedCategory.getId());
        startActivity(n);
    }

    /**
     * Passes the word to the dictionary presenter and then asks the app to show a Facebook
     * interstitial.
     */
    public void lookUpWord(String voc) {
        dictionary.lookUp(voc);
        app.showFacebookInterstitial();
    }

    /**
     * The clicked list position is used directly as the drawer position, with 0 for favourites.
     */
    private class CategoryClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MainActivity.this.selectCategory(i);
        }
    }
}
