/*
 * Main menu screen that opens the article lists, vocabulary, idioms, video and promoted apps, and
 * handles the ads around them. onCreate reads stored preferences, loads ad units, syncs article
 * categories at most once a day, and fetches a promotion list whose last entry updates the adrate
 * and key_startapp preferences. It also fills the on-screen promotion from the stored list.
 * Pressing back shows either the exit dialog or a promotion dialog built from that same stored
 * list, and most ways out of that dialog finish the activity. The adrate value saved here drives
 * the random ad rolls in this screen and in ArticleDetailActivity.
 */
package com.peltenor.ieltspreparation;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.welvotor.englishidiom.IdiomsActivity;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.VocabDatabase;

import y4.AdCallback;

import model.Category;

public class IELTSActivity extends AppCompatActivity {

    private Toolbar toolbar;
    AppHelper preferences;
    protected AdRequest adRequest;
    private ActionBar actionBar;
    MyApp app;
    SearchView searchView;
    MenuItem searchMenuItem;
    boolean adShown = false;
    boolean promoShown = false;
    /**
     * Package opened by openOcDic; it is replaced by the package of promotion entry 1 when the
     * stored list parses.
     */
    private String dictionaryPackage = "com.welvotor.englishdictionary";
    /**
     * A random 0 to 99 roll made once per onCreate and compared against adrate/3 to choose an
     * opening interstitial.
     */
    private int adRoll = 10;
    private void releaseResources() {
        
    }

    private void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(startIntent);
    }

    private void initActionBar() {
        this.actionBar = getSupportActionBar();
    }

    /**
     * The syncCat preference holds the earliest time, in ms, for the next sync; until that time
     * this returns at once.
     */
    private void syncCategories() {
        final Long currentTime = System.currentTimeMillis();
        if(preferences.loadLong("syncCat") > currentTime){
            return;
        }
        try{
            // The database is opened here and closed inside the callback, so it stays open until
            // the request finishes. A setup failure skips the request entirely through the outer
            // catch.
            final   VocabDatabase database = new VocabDatabase(this);
            database.createDatabase();
            database.open();
            database.getLastVocabularyUpdate();

        final String url ="http://lessons.example/apiv1/api/ielts/cats" ;
        Ion.with(this)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            // Each element needs cat_id and title. A row missing either field
                            // throws and stops the loop, which leaves earlier rows saved and the
                            // next-sync time unchanged.
                            JSONArray data = new JSONArray(result);
                            int totalRows = data.length();
                            JSONObject row = null;
                            for(int i = 0; i < totalRows; i++){

                                row = data.getJSONObject(i);
                                if(row == null ) continue;

                                Category category = new Category();
                                category.setId(row.getLong("cat_id"));
                                category.setTitle(row.getString("title"));
                                database.saveCategory(category);
                            }
                            // The next sync is moved 86400000 ms (24 hours) ahead only when at
                            // least one row came back, so an empty array lets the next launch try
                            // again.
                            if(totalRows > 0) preferences.saveLong("syncCat", currentTime + 86400000);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }catch (Exception ex) {
                        }
                        database.close();
                    }
                });
        }catch(Exception e){
        }

    }
    @Override
    public void finish() {
        // Resets the shared AppConstants.startCount counter when this screen closes.
        AppConstants.startCount = 0;
        super.finish();
    }
    public void goToSite(View view) {
        openUrl("http://lessons.example/");
    }

    public void OpenIELTSVideo(View view) {
        // When the app is not installed, this opens its store page, falling back to the web store
        // page when no app handles market URIs. When it is installed, this launches its playlist
        // screen with a fixed category.
        if(!isAppInstalled("com.welvotor.englishvideo")){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.welvotor.englishvideo")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.welvotor.englishvideo")));
            }
        }else{
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.welvotor.englishvideo","com.welvotor.englishvideo.ActivityListPlaylist"));
            intent.putExtra("cat_id", (long)1);
            intent.putExtra("cat_title", "IELTS Lessons - Videos");
            startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Preferences are created before super.onCreate because everything below reads them.
        // key_startapp gets a default on first launch so the later equals check has a value to
        // compare.
        preferences = new AppHelper(this);
        if (preferences.loadString("key_startapp") == null) preferences.saveString("key_startapp", "admob");
        adRoll = (new Random()).nextInt(100);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ielts);
        app = (MyApp) getApplication();
        app.loadAdmobInterstitial();
        app.loadFacebookInterstitial(preferences);
        app.reloadBannerIfNeeded();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();

        // Premium users never see the in-layout promotion block; the null check covers layouts
        // that lack it.
        if(preferences.isPremium() == true){
            RelativeLayout promoAds = (RelativeLayout) findViewById(R.id.promoteContainer);
            if(promoAds != null ) promoAds.setVisibility(View.GONE);
        }
        app.reloadFacebookInterstitial();
        //initialize the database
        VocabDatabase database = new VocabDatabase(this);
        database.createDatabase();
        adRequest = new AdRequest.Builder().build();
        // All network work, including the category sync and the promotion fetch, is skipped when
        // offline.
        if(preferences.isOnline()){

            syncCategories();
            Ion.with(this)
                    .load("http://lessons.example/promote/v1?package="+ getPackageName())
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override

                         public void onCompleted(Exception e, Response<String> result) {

                             // Only a 200 response with a body is stored. The raw text is kept as
                             // promote, for the main-screen tile and the back-press dialog.
                             if (result != null && result.getResult() != null && result.getHeaders().code() == 200) {
                                 preferences.saveString("promote", result.getResult());
                                 String response = result.getResult();
                                 try {
                                     JSONArray data = new JSONArray(response);
                                     // The last array entry carries settings: its adrate replaces
                                     // the stored rate, and key_startapp is replaced only when
                                     // non-empty. A missing field aborts the remaining steps and
                                     // is only logged.
                                     JSONObject last = data.getJSONObject(data.length()-1);
                                     preferences.saveInt("adrate", last.getInt ("adrate") );
                                     if(!last.getString("key_startapp").equals(""))
                                     preferences.saveString("key_startapp", last.getString("key_startapp"));
                                 } catch (org.json.JSONException JE) {
                                     JE.printStackTrace();
                                 }
                             }
                        }
                    });
            // The fetch above completes asynchronously, so this reads the list saved by an earlier
            // successful fetch. When nothing has been saved yet, the null check skips it.
            try{
                String promo1Info = preferences.loadString("promote");
                if(promo1Info != null){
                    JSONArray data = new JSONArray(promo1Info);
                    // Index 1 feeds the main-screen tile, so a one-entry list throws here and the
                    // tile keeps its layout defaults. The image path is appended to a fixed host
                    // and loaded with a placeholder.
                    JSONObject promo1 = data.getJSONObject(1);
                    String promoImage = promo1.getString("image");
                    String promoTitle = promo1.getString("title");
                    TextView txtTitle = (TextView)findViewById(R.id.promoTitle1);
                    ImageView imgPromo = (ImageView) findViewById(R.id.promoImage1);
                    txtTitle.setText(promoTitle);
                    dictionaryPackage = promo1.getString("package");
                    Ion.with(IELTSActivity.this)
                            .load("http://lessons.example" + promoImage)

                            .withBitmap()
                            .placeholder(R.drawable.welvotor_circle )
                            .intoImageView(imgPromo);

                }

            } catch(NullPointerException ne) {

            }catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if(preferences.shouldShowAds()){
            try{
                app.showAdmobBanner(this,preferences);
                // Example with adrate 30: adRate becomes 10. An adRoll of 0 to 6 (below 10 - 3)
                // calls showFacebookInterstitial. A roll of 7 to 9 calls showAdmobInterstitial
                // only when key_startapp holds the one value checked here, after moving
                // lastclickad 30000 ms ahead. Any failure is swallowed.
                int adRate = preferences.loadInt("adrate",AppConstants.adRate)/3;
                 if(adRoll < adRate - 3) {
                app.showFacebookInterstitial();
            }else if(preferences.loadString("key_startapp").equals("appnext") &&  adRoll < adRate  ){
                preferences.saveLong("lastclickad", System.currentTimeMillis() + 30000);
                app.showAdmobInterstitial(this,preferences);
                }
            }catch(Exception e ){ }
        }
    }

    /**
     * Builds the promotion dialog from the stored promote list: entry 0 fills the first tile and
     * the main button, and entry 1, if present, fills the second tile. A missing list, or one of
     * two characters or fewer such as "[]", finishes the activity instead. A parse error or a
     * null-pointer failure also finishes it.
     */
    public void showPromoDialog(){

        String promoInfo = preferences.loadString("promote");
        if( promoInfo != null && promoInfo.length() > 2){
        try{
        JSONArray data = new JSONArray(promoInfo);

        int totalRows = data.length();
        JSONObject promo1 = data.getJSONObject(0);
        final String packageName = promo1.getString("package");
        String promoImage = promo1.getString("image");
        String promoTitle = promo1.getString("title");
        final JSONArray groups = promo1.getJSONArray("groups");
        // custom dialog
        final Dialog dialog = new Dialog(IELTSActivity.this);
        dialog.setContentView(R.layout.dialog_band);
        dialog.setTitle("Learn More...");
        RelativeLayout btnPromo1 = (RelativeLayout)dialog.findViewById(R.id.promo1);

        TextView txtTitle = (TextView)btnPromo1.findViewById(R.id.promoTitle);
        ImageView imgPromo = (ImageView) btnPromo1.findViewById(R.id.promoImage);

        txtTitle.setText(promoTitle);

        Ion.with(IELTSActivity.this)
                .load("http://lessons.example" + promoImage)

                .withBitmap()
                .placeholder(R.drawable.welvotor_circle )
                .intoImageView(imgPromo);
        btnPromo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the promoted package and switches to each installed package listed
                // in groups, so the last installed one in the array wins. With none installed, the
                // promoted package is opened.
                String pack = packageName;
                for(int i = 0; i < groups.length(); i++){
                    try {
                        if( preferences.isPackageInstalled( groups.getString(i) ) ){
                            pack = groups.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                preferences.openApp(pack);
                dialog.dismiss();
                finish();
            }
        });

        RelativeLayout btnPromo2 = (RelativeLayout)dialog.findViewById(R.id.promo2);


        final android.view.View.OnClickListener onPromo2Click;
        // With only one entry, the second tile keeps its layout content and opens a fixed package.
        if( totalRows < 2 ) {
            onPromo2Click = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.openApp("com.welvotor.englishlisteningfull");
                    dialog.dismiss();
                    finish();
                }
            };
        } else {
            JSONObject promo2Data = data.getJSONObject(1);
            final String promo2name = promo2Data.getString("package");
            String promo2Image = promo2Data.getString("image");
            final String promo2Title = promo2Data.getString("title");
            final JSONArray groups2 = promo2Data.getJSONArray("groups");
            TextView txtPromo2Title = (TextView)btnPromo2.findViewById(R.id.promo_title2);
            ImageView imgPromo2 = (ImageView) btnPromo2.findViewById(R.id.promo_thumb2);

            txtPromo2Title.setText(promo2Title);

            Ion.with(IELTSActivity.this)
                    .load("http://lessons.example" + promo2Image)
                    .withBitmap()
                    .placeholder(R.drawable.welvotor_circle )
                    .intoImageView(imgPromo2);
            onPromo2Click = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pack2 = promo2name;
                    for(int i = 0; i < groups2.length(); i++){
                        try {
                            if( preferences.isPackageInstalled( groups2.getString(i) ) ){
                                pack2 = groups2.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    preferences.openApp(pack2);
                    dialog.dismiss();
                    finish();
                }
            };
        }

        btnPromo2.setOnClickListener(onPromo2Click);


        Button dialogButton = (Button) dialog.findViewById(R.id.clickbutton);
        // if button is clicked, open the promoted app and close the custom dialog



        dialogButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first entry's package as listed, without the groups check, and keeps
                // this activity open.
                preferences.openApp(packageName);

                dialog.dismiss();

            }
        });
        Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nextInt(6) <= 4 passes for 0 to 4, which is 5 of 6 outcomes, and the
                // interstitial is shown only when ads are enabled as well. Both branches finish
                // the activity unless showing the ad throws.
                Random rnd = new Random();
                if (rnd.nextInt(6) <= 4 && preferences.shouldShowAds() ) {
                    try{

                        app.showFacebookInterstitial();
                        finish();
                    }catch (Exception e){

                    }
                }else{
                    finish();
                }
                dialog.cancel();

            }
        });
        // Returning here keeps the final finish from closing the activity behind the open dialog.
        dialog.show();
        return;
        }catch (NullPointerException ne2){
        }catch (JSONException e) {
        finish();
        e.printStackTrace();
        return;
        }
        }
        finish();

    }
    //show dialog when go back
    @Override
    public void onBackPressed() {
        Random rnd = new Random();
        int n100 = rnd.nextInt(100);
        // Rolls 0 to 29, 30 of 100, show the exit dialog; the other 70 show the promotion dialog,
        // which finishes the activity itself on most paths.
        if (n100 < 30) {
            preferences.showExitDialog();
        } else {
            // Show a popup to notices people about other apps
            showPromoDialog();
        }
    }


    public void sendMail(View view){
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto","support@contact.example", null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "IELTS Vocabulary!");
            startActivity(Intent.createChooser(sendIntent, "Report IELTS Vocabulary Error!"));
    }

    public void rateUs (View view ) {
        preferences.showRateDialog(getPackageName());
    }

    public void ourApp (View view){
        preferences.openDeveloperPage();
    }
    public void openListArticles(View view){


        Intent intent = new Intent(this,ListArticlesActivity.class);
        // Each of the four article buttons maps to category 1 to 4; any other view sends 0.
        int cat_id = 0;
        switch (view.getId()){
            case R.id.btnArticle1:
                cat_id = 1;
                break;
            case R.id.btnArticle2:
                cat_id = 2;
                break;
            case R.id.btnArticle3:
                cat_id = 3;
                break;
            case R.id.btnArticle4:
                cat_id = 4;
                break;
        }
        intent.putExtra("id", cat_id);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
    public void openVocabulary(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);

    }
    public void aboutUs(View view) {
        Intent intent = new Intent(this,aboutUsActivity.class);
        startActivity(intent);
    }
    /**
     * Counts a package as installed only when it has a launch intent, so an installed package
     * without a launcher activity reads as not installed.
     */
    protected boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        return pm.getLaunchIntentForPackage(packageName) != null;
    }



    public void openOcDic(View view){
        preferences.openApp(dictionaryPackage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu's exit item is removed here, and the search view submits through
        // this activity's searchable configuration.
        menu.removeItem(R.id.action_exit);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }
    @Override
    public void onDestroy() {
        // super.onDestroy runs before releaseResources, and exceptions from either are ignored.
        try{
            super.onDestroy();
            releaseResources();
        }catch (Exception e){
        }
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
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void openIdioms(View view) {
        Intent intent = new Intent(this, IdiomsActivity.class);
        intent.putExtra("catid", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("IeltsVocabularies", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
    }

    public void launchPurchasePremium(View clickedButton) {
        preferences.openApp("com.welvotor.ieltsvocabulariespro");
    }
    AdCallback adCallback = new AdCallback() {
    };
}
