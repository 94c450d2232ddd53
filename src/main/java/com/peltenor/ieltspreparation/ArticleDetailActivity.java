/*
 * Shows one stored article by id in a WebView, adds an audio player when the article has audio,
 * and lets the user tap words to look them up. onCreate opens the vocabulary database, reads the
 * article, sets the action bar title, wires the JavaScript bridge and renders the content. The
 * refresh menu item downloads the article again, saves it, reads it back and renders it through
 * the same loadArticleContent path. Interstitial ads are rolled at random on open, on close and on
 * word lookups, all driven by the stored adrate preference. For users who get neither ads nor
 * premium, a visit longer than 20 seconds adds to the free_lesson tally that is shown as a
 * countdown on open.
 */
package com.peltenor.ieltspreparation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.welvotor.dictionarylibrary.WebViewBase;

import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;

import ui.audio.AudioPlayerView;

import app.dictionary.DictionaryPresenter;
import app.dictionary.JsBridgeListener;
import app.dictionary.MessageListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import app.database.VocabDatabase;

import model.Article;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements MessageListener {
    int articleId;
    Article article;

    VocabDatabase database;
    protected AdRequest adRequest;
    public AppHelper preferences;
    private ActionBar actionBar;
    private CharSequence title;
    private Toolbar toolbar;
    WebViewBase webView;
    MyApp app;
    DictionaryPresenter translator;

    /**
     * Time the activity was opened, in milliseconds; it stays 0 unless onCreate takes the no-ads,
     * non-premium branch, and finish treats 0 as a visit that is not timed.
     */
    Long startTime = 0L;

    private void initTranslator() {
        this.translator = new DictionaryPresenter(this);
    }

    private void initActionBar() {
        this.actionBar = getSupportActionBar();
    }
    /**
     * Wraps the stored HTML body in a minimal page and loads it as UTF-8 HTML with no base URL.
     */
    private void loadArticleContent() {
        String data = "<html><head>  </head><body>" + article.getContent() + "</body></html>";
        webView.loadDataWithBaseURL(null, data, "text/html","UTF-8",null);

        // Audio values of four characters or fewer count as no audio. Removing the old views first
        // keeps a refreshed article from stacking a second player under the first.
        if( article.getAudio() != null && article.getAudio().length() > 4){
            AudioPlayerView player = new AudioPlayerView(this);
            player.setup(preferences, article);
            LinearLayout audioLayout = (LinearLayout)findViewById(R.id.audio_layout);
            audioLayout.removeAllViews();
            audioLayout.addView(player);
        }
    }

    /**
     * Receives calls from the page's script; the JavascriptInterface annotation is what exposes
     * these methods to it. Word selections go through onWordSelected, the same method as the
     * MessageListener callback.
     */
    private JsBridgeListener jsListener = new JsBridgeListener() {
        @Override
        @JavascriptInterface
        public void jsError(String message) {
            System.err.println("Javascript error: " + message);
        }

        @Override
        @JavascriptInterface
        public void jsSelectWord(String word) {
            System.out.println("Activity translate " + word);
            onWordSelected(word);
        }
    };

    /**
     * Refreshes this article from the server. When offline it only shows a toast, and it returns
     * before the blocking, non-cancelable progress dialog appears.
     */
    private void downloadArticle(){
        if(!preferences.isOnline()){
            preferences.showToast("Please connect to internet!");
            return;
        }
        final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(ArticleDetailActivity.this);
        progressDialog.setMessage("Updating lesson");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = AppConstants.apiV1Url + "/article/" + articleId;

        Ion.with(this)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    // The error argument is not checked: a null or non-JSON result makes the parse
                    // throw, and either catch shows the failure toast. Both catches fall through
                    // to dismiss, so the dialog closes whether parsing succeeds or fails.
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {
                            JSONObject row = new JSONObject(result);
                            int   id = row.getInt("id");
                            String title = row.getString("title");
                            String content = row.getString("article");
                            int status = row.getInt("status");
                            int category_id = row.getInt("category");
                            int is_pro = row.getInt("is_pro");
                            String audio = row.getString("audio");

                            // The article is written to the database and read back by id, so what
                            // gets rendered is the stored row rather than the raw response.
                            database.saveArticle(id,title,content,"",status,category_id,is_pro,audio );
                            article = database.getArticle(id);
                            loadArticleContent();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            preferences.showToast("Updating the lesson failed!");
                        }catch (Exception ex) {
                            preferences.showToast("Updating the lesson failed!");
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Needs actionBar from initActionBar and title from the loaded article, which is why onCreate
     * calls it after both.
     */
    public void setupActionBar (){
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void finish() {
        // Example with adrate 20: the first roll passes for values 0 to 20, which is 21 of 100
        // outcomes. A second roll below AppConstants.maxAdRate then chooses
        // showFacebookInterstitial over showAdmobInterstitial.
        if(preferences.shouldShowInterstitial()){
                int ad_rate = preferences.loadInt("adrate",AppConstants.adRate);
                Random rnd = new Random();
                if (rnd.nextInt(100) <= ad_rate) {
                    if(rnd.nextInt(100) < AppConstants.maxAdRate){
                        app.showFacebookInterstitial();
                    }else {
                        app.showAdmobInterstitial(ArticleDetailActivity.this,preferences);
                    }
                }
        }
        // The WebView is paused and its article page is replaced by a blank page. Errors here are
        // ignored so that finishing always goes ahead.
        try{
            webView.onPause();
            webView.loadUrl("about:blank");
        }catch (Exception we){
        }
        super.finish();
        Long currentTime = System.currentTimeMillis();
        // Only a timed visit counts. A visit finished 25000 ms after opening is over the 20000 ms
        // (20 s) limit, so free_lesson goes from, say, 4 to 5; a 15 s visit adds nothing.
        if(startTime != 0 && currentTime - startTime > 20000){
            int currentlyfree = preferences.loadInt("free_lesson");
            preferences.saveInt("free_lesson", currentlyfree + 1);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppHelper(this);
        setContentView(R.layout.activity_article_details);

        app = (MyApp) getApplication();
        app.loadAdmobInterstitial();
        app.reloadBannerIfNeeded();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();

        Intent intent = getIntent();
        // A missing id extra falls back to article 1.
        articleId = intent.getIntExtra("id", 1);

        // Setup errors are swallowed here; the database has to be created and opened before
        // getArticle reads from it.
        try{
            database = new VocabDatabase(this);
            database.createDatabase();
            database.open();
        }catch(Exception e){
        }
        article  = database.getArticle(articleId);

        title = article.getTitle();
        setupActionBar();

        // The translator and the bridge are set up before loadArticleContent, so word taps on the
        // first rendered page already reach onWordSelected.
        initTranslator();
        webView = (WebViewBase) findViewById(R.id.definition_detail);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setJsListener(jsListener);
        loadArticleContent();
        if(preferences.shouldShowAds()){
            adRequest = new AdRequest.Builder().build();
            app.showAdmobBanner(this, preferences);
        }

        if (preferences.shouldShowInterstitial()) {
            // Opening roll: with adrate 20 the limit becomes 23. Rolls 0 to 12 (below 23/2 + 2 =
            // 13) call showAdmobInterstitial, rolls 13 to 23 call showFacebookInterstitial, and 24
            // to 99 show nothing.
            int ad_rate = preferences.loadInt("adrate",AppConstants.adRate) + 3;
            Random rnd = new Random();
            int roll = rnd.nextInt(100);
            if (roll < (ad_rate/2 + 2)) {
                try{
                    app.showAdmobInterstitial(this,preferences);
                }catch (Exception e){
                }

            } else if (roll <= (ad_rate)) {
                app.showFacebookInterstitial();
            }
        }

        // Users with ads or premium skip the timer. Everyone else is timed for finish and told how
        // many of 80 free lessons remain; a stored free_lesson of 5 gives 75.
        if(preferences.shouldShowAds() || preferences.isPremium() ){

        }else{
            startTime = System.currentTimeMillis();
            int freeLesson = 80;
            freeLesson -= preferences.loadInt("free_lesson", 0);
            preferences.showToast("you have " + freeLesson + " free lesson(s)!");
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ac_definition, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case  R.id.action_buy_full_copy:
                preferences.openApp("com.welvotor.ieltsvocabulariespro");
                return true;
            case R.id.action_sharelesson:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is a  wonderful app for learning IELTS. " +
                        "https://play.google.com/store/apps/details?id=com.peltenor.ieltspreparation" );
                startActivity(Intent.createChooser(sendIntent, "Share this to your friends!"));
                return true;
            // Downloads the current article again by articleId and re-renders it.
            case R.id.action_getlesson:
                downloadArticle();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set on the first pause, so onResume resumes the WebView only after an actual pause and skips
     * the resume that follows onCreate.
     */
    boolean paused = false;
    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        try{webView.onPause();}catch(Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{if(paused) webView.onResume();}catch(Exception e){}
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the database that onCreate opened for this activity.
        database.close();
        super.onDestroy();
    }

    @Override
    public void onWordSelected(String word) {
        // The lookup runs first. The ad roll after it passes only for values 0 to adrate - 10:
        // that is 11 of 100 outcomes at adrate 20, and none when adrate is below 10. It then needs
        // a second roll below AppConstants.maxAdRate.
        translator.lookUp(word);
        if(preferences.shouldShowAds()){
            int ad_rate = preferences.loadInt("adrate",AppConstants.adRate);
            Random rnd = new Random();
            int roll = rnd.nextInt(100);
            if (roll <= ad_rate-10) {
                if(rnd.nextInt(100) < AppConstants.maxAdRate){
                    app.showFacebookInterstitial();
                }
            }
        }
    }
}
