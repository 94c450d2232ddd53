/*
 * Shows one idiom in detail: its word, its meaning as HTML, a personal note saved as it is typed,
 * linked example entries and an audio button, and may show ads on opening. onCreate reads the
 * intent's data URI. A "word" or "id" query parameter loads the row directly through the database;
 * otherwise the URI goes to a cursor loader, whose onLoadFinished calls showWord. showWord fills
 * the views and sets currentWord, which the note, like and audio code all depend on, and collects
 * the text views that attachWordClicks hands to ClickHelper. Audio is cached per idiom id and
 * fetched with Ion when missing, then played through the single MediaPlayer, which onDestroy
 * releases.
 */
package com.welvotor.englishidiom;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.dictionary.ClickHelper;
import app.dictionary.DictionaryPresenter;
import app.dictionary.MessageListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ads.AdApplication;
import ads.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;

import data.IdiomDatabase;

import model.Idiom;

import util.AppSettings;

public class VocDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, InterstitialAdListener, MessageListener {

    IdiomDatabase dbHelper = null;
    ImageView audioButton;
    private Uri wordUri;
    private TextView wordView;
    private TextView exampleLabel;
    private TextView meanView;
    private TextView exampleView;
    private TextView noteView;
    private TextView clearButton;
    private TextView noteNoteView;
    private EditText noteEdit;
    private RelativeLayout noteWrap;
    private ImageView saveImage;
    private ScrollView scrollView;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppSettings settings;
    /**
     * onResume, and onLoadFinished after showWord, pass these views to ClickHelper. showWord appends to the list each time it runs,
     * so a view can appear more than once.
     */
    List<TextView> textViews = new ArrayList<TextView>();

    //player to play mp3 audio
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Both audio fields are recomputed from the settings' audio directory and the current idiom id
     * on each play or download request. They are cleared when a download attempt throws.
     */
    String audioPath;
    String audioDir = null;
    AdApplication appApplication;

    /**
     * The note editor's focus serves as the mode flag. With focus, editing closes and the note is
     * shown as text; without it, the editor opens with the keyboard and a clear button.
     */
    private void toggleNoteEdit() {
        if (noteEdit.isFocused()) {

            hideKeyboard();
            // currentWord already holds the latest typed text, because the watcher in showWord
            // copies each change into it.
            noteView.setText(currentWord.getNote());
            noteView.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.GONE);
            noteNoteView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            saveImage.setImageResource(R.drawable.ic_save);
        } else {
            noteView.setVisibility(View.GONE);
            noteEdit.setVisibility(View.VISIBLE);
            showSoftKeyboard(noteEdit);
            noteNoteView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            saveImage.setImageResource(R.drawable.ic_action_done);

            // The scroll to the bottom waits 400 ms after the keyboard is requested and then posts
            // to the scroll view's queue. This lets it run after the layout has had time to
            // change, so the editor comes into view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }, 400);
        }

    }

    private void attachWordClicks(List<TextView> views) {
        for (TextView tv : views) {
            // ClickHelper receives this activity, which implements MessageListener and answers
            // onWordSelected with a dictionary lookup.
            ClickHelper.attach(tv, this);
        }
    }

    private InterstitialAd interstitialAd;

    private void showInterstitialAd() {
        // Loads an interstitial with this activity as its listener; onAdLoaded shows it once it is
        // ready. The "lastclickad" value is set to the current time plus 20 000 ms.
        interstitialAd = new InterstitialAd(this, AdConfig.fbInterstitialId);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
        settings.putLong("lastclickad", System.currentTimeMillis() + 20000L);
    }

    Cursor cursor = null;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
    }

    Idiom currentWord = null;

    private void showWord(Cursor cursor) {
        // The cursor is kept in a field, but the callers in onCreate close it right after this
        // returns. Afterwards, only the data copied into the views and currentWord can be relied
        // on.
        this.cursor = cursor;
        // A null or empty cursor goes to the not-found branch below.
        if (cursor != null && cursor.moveToFirst()) {
            currentWord = dbHelper.fromCursor(cursor);
            // Columns are read by position: 1 holds the word text, 2 the meaning HTML and 3 a JSON
            // array of example entry ids.
            wordView.setText(cursor.getString(1));
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playWordAudio(wordView.getText().toString());
                }
            });
            textViews.add(wordView);

            String html = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            // Tabs become spaces, and a br tag is inserted between adjacent lists and list items.
            // For example, "</li><li>" becomes "</li><br><li>", so each item renders on its own
            // line.
            String mean = html.replaceAll("\t", " ").replaceAll("</ul><ul", "</ul><br><ul").replaceAll("</li><li>","</li><br><li>");
            meanView.setText(Html.fromHtml(mean));
            textViews.add(meanView);

            // The note is set before the watcher below is added, so filling the editor on the
            // first load does not write the note back.
            noteEdit.setText(currentWord.getNote());
            if (currentWord.getNote() != null && currentWord.getNote().length() > 0) {
                noteEdit.setSelection(currentWord.getNote().length());
            }
            noteView.setText(currentWord.getNote());

            noteEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // This runs on every change, so each keystroke updates both currentWord and
                    // the stored note; there is no separate save step.
                    currentWord.setNote(noteEdit.getText().toString());
                    dbHelper.updateNote(currentWord.getId(), noteEdit.getText().toString());
                }
            });
            noteWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNoteEdit();
                }
            });

            textViews.add(noteView);

            JSONArray jArray = null;
            try {
                // Example trace: "[12,40]" builds the phrase "12,40", which is queried as
                // "(12,40)". Malformed JSON jumps to the catch and skips the examples, but the
                // clear button and title below are still set up.
                jArray = new JSONArray(cursor.getString(3));
                int phraseLenth = jArray.length();

                // exmaple words
                String phrase = "";
                for (int i = 0; i < phraseLenth; i++) {
                    phrase += Integer.toString(jArray.getInt(i));
                    if (i < phraseLenth - 1)
                        phrase += ",";
                }
                // The label stays hidden unless the joined example text is not empty.
                exampleLabel.setVisibility(View.GONE);
                if (phrase != null) {
                    String exampleWordIds = "(" + phrase + ")";
                    final Cursor words = dbHelper.getWordsByIds(exampleWordIds);
                    if (words != null) {
                        words.moveToFirst();
                        StringBuilder res = new StringBuilder();
                        while (!words.isAfterLast()) {
                            // The column 1 HTML of each example row is joined, with two line
                            // breaks after each entry.
                            res.append(words.getString(1)).append("<br><br>");
                            words.moveToNext();
                        }
                        words.close();
                        String ewords = res.toString();
                        if (!ewords.isEmpty()) {
                            exampleLabel.setVisibility(View.VISIBLE);
                            //add link to each word
                            String examples_converted = ewords.replace("href='", "href='welvotor-link://detail?id=");

                            Spannable spannable = (Spannable) Html.fromHtml(examples_converted.replaceAll("\t", " "));
                            for (URLSpan u : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                                // For each link's range, this span turns underlining off in its
                                // draw state.
                                spannable.setSpan(new UnderlineSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint tp) {
                                        tp.setUnderlineText(false);
                                    }
                                }, spannable.getSpanStart(u), spannable.getSpanEnd(u), 0);
                            }
                            exampleView.setText(spannable);
                            // LinkMovementMethod makes taps on the link spans open their targets.
                            exampleView.setMovementMethod(LinkMovementMethod.getInstance());
                            textViews.add(exampleView);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noteEdit.getText().clear();
                }
            });
            setTitle(currentWord.getWord().replaceAll("\t", " "));


            // Keeps the soft keyboard from opening with the screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // When no row is found, the scroll view is made visible and the word slot shows a
            // not-found message. currentWord keeps its previous value, which is null on the first
            // load.
            ScrollView sv = (ScrollView) findViewById(R.id.scr_word_content);
            sv.setVisibility(View.VISIBLE);
            wordView.setText("Word not found!");

        }
    }


    // download a voice file
    public void downloadAudio(final String url, final Boolean showAfter) {
        audioDir = AppSettings.getAudioDir(VocDetailActivity.this);
        // The file name comes from the idiom id, so each idiom has one cached file whatever text
        // was sent in the request.
        audioPath = audioDir + "/" + currentWord.getId() + ".mp3";
        try {
            // Downloads only when an audio directory exists, the network is up and the file is not
            // already cached. Otherwise nothing is fetched or played.
            if (audioDir != null && settings.isNetworkAvailable() && !new File(audioPath).exists()) {
                Ion.with(this).load(url).write(new File(audioPath)).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // When showAfter is set, the cached path is played once Ion finishes
                        // writing.
                        if (showAfter)
                            playAudioFile(audioPath);
                    }
                });
            }
        } catch (Exception e) {
            // Clearing both fields leaves no audio path until the next request recomputes them.
            audioPath = null;
            audioDir = null;
        }
    }


    public void hideKeyboard() {
        // hide virtual keyboard
        if (getCurrentFocus() != null) {
            InputMethodManager inputMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMM.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Loader results arrive here only on the URI path of onCreate. The collected views are
        // then handed to ClickHelper.
        showWord(data);
        attachWordClicks(textViews);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void lookUpWord(String word) {
        DictionaryPresenter dp = new DictionaryPresenter(this);
        dp.lookUp(word);
    }

    @Override
    public void onWordSelected(String word) {
        lookUpWord(word);
    }

    public void playAudioFile(String audiopath) {
        // Resetting first lets the single player take a new data source even after earlier
        // playback.
        mediaPlayer.reset();

        try {
            audioButton.setImageResource(R.drawable.ic_audio_playing);
            mediaPlayer.setDataSource(audiopath);
            // Preparation is asynchronous, so playback starts in the prepared listener. The icon
            // shows playing from here until the completion listener sets it back.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioButton.setImageResource(R.drawable.ic_audio_off);
                }
            });
        } catch (IOException e) {
            // If the data source cannot be opened, the icon is reset so it does not stay in the
            // playing state.
            audioButton.setImageResource(R.drawable.ic_audio_off);
            e.printStackTrace();
        }
    }


    public void playAudio(View v) {
        if (currentWord != null) playWordAudio(currentWord.getWord());
    }

    public final void playWordAudio(String text) {
        audioDir = AppSettings.getAudioDir(VocDetailActivity.this);
        // Example: idiom id 42 maps to "<audio dir>/42.mp3". A cached file is played at once;
        // otherwise it is downloaded, but only when a network connection is available.
        audioPath = audioDir + "/" + currentWord.getId() + ".mp3";
        if (new File(audioPath).exists()) {
            playAudioFile(audioPath);
        } else {
            if (!settings.isNetworkAvailable()) {
                settings.showToast("Please Connect to Internet to listen to this audio!");
            } else {
                // Spaces become '+' and newlines '.', so "break a leg" is sent as "break+a+leg".
                // Passing true asks downloadAudio to play the file once it is written.
                downloadAudio("http://audio-server.example/get_audios.php?q=" + text.replace(' ', '+').replace('\n', '.'), true);
            }
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before the keyboard is shown, because toggleNoteEdit relies on that
        // focus to know the editor is open.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    @Override

    public void onAdLoaded(Ad ad) {

        // Shows the interstitial as soon as it has loaded.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // After a click on an ad, "lastclickad" is set 180 000 ms (three minutes) ahead, compared
        // with 20 000 ms on load or dismissal.
        settings.putLong("lastclickad", System.currentTimeMillis() + 180000L);
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        settings.putLong("lastclickad", System.currentTimeMillis() + 20000L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail_idiom_lib);

        //setup actionbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        setupActionBar();
        // The application object must be an AdApplication. It is given this activity, and later
        // shows the banner and the shared interstitial.
        appApplication = (AdApplication) getApplication();
        appApplication.attach(this);

        Intent intent = getIntent();
        dbHelper = new IdiomDatabase(this);

        wordView = (TextView) findViewById(R.id.tv_word);
        meanView = (TextView) findViewById(R.id.tv_mean);
        exampleView = (TextView) findViewById(R.id.tv_example);
        exampleLabel = (TextView) findViewById(R.id.ex_label);
        audioButton = (ImageView) findViewById(R.id.playAudio);
        noteView = (TextView) findViewById(R.id.tvNote);
        clearButton = (TextView) findViewById(R.id.tvClear);
        noteNoteView = (TextView) findViewById(R.id.noteNote);
        saveImage = (ImageView) findViewById(R.id.imgSave);
        noteEdit = (EditText) findViewById(R.id.edNote);
        scrollView = (ScrollView) findViewById(R.id.scr_word_content);
        noteWrap = (RelativeLayout) findViewById(R.id.noteLbWrap);
        settings = new AppSettings(this);
        // Both query parameters come from the data URI, which must not be null. A word parameter
        // is looked up by text and an id parameter by id; with neither, the row is loaded by the
        // cursor loader. The content URIs sent by the list screens have no query, so they take the
        // loader path.
        final String search = intent.getData().getQueryParameter("word");
        final String id = intent.getData().getQueryParameter("id");
        if (search != null && search.length() > 0) {
            Cursor cursor = dbHelper.getWord(search);
            showWord(cursor);
            cursor.close();
        }
        if (id != null && id.length() > 0) {
            //find a word from db with id
            Cursor cursor = dbHelper.getWordById(id);
            showWord(cursor);
            cursor.close();
        } else if (search == null || search.length() == 0) {
            Log.v("mui", intent.getData().toString());
            wordUri = intent.getData();
            // Loader id 0: onCreateLoader builds a CursorLoader for wordUri, and onLoadFinished
            // shows the row and attaches word clicks.
            getSupportLoaderManager().initLoader(0, null, this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (!AdConfig.adsRemoved) {
            appApplication.showBanner(this, settings, AdConfig.admobBannerId);
        }
        if (settings.isAdAllowed()) {
            // The rate defaults to 100, so nextInt returns 0 to 99, and 26 of those 100 values
            // open the shared interstitial below.
            int rateAds = settings.getInt("adrate", 100);
            int adRandom = new Random().nextInt(rateAds);
            if (adRandom <= 25) {
                try {
                    // Sets "lastclickad" 20 seconds ahead before the shared interstitial is
                    // requested. Any exception while showing it is swallowed.
                    settings.putLong("lastclickad", System.currentTimeMillis() + 20000L);
                    appApplication.showInterstitial(VocDetailActivity.this, settings);
                } catch (Exception e) {
                }
            } else if (adRandom == 3)
                showInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mn_word_detail_idiom_lib, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        MenuItem item = menu.findItem(R.id.action_like);
        updateLikeIcon(item);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_search) {

            // Returning true consumes the tap; the search itself is handled by the SearchView set
            // as the item's action view.
            return true;
        } else if (id == R.id.action_like && currentWord != null) {
            // (like + 1) % 2 flips between 0 and 1, so 1 becomes 0. Before a word is loaded, or
            // when none was found, the item does nothing.
            currentWord.setLike((currentWord.getLike() + 1) % 2);
            Log.v("like"," like " + currentWord.getLike());
            dbHelper.updateLike(currentWord.getId(), currentWord.getLike());
            if (currentWord.getLike() == 1) settings.showToast("Word is added to your favorites.");
            else settings.showToast("Word is removed from your favorites.");

            updateLikeIcon(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void updateLikeIcon(MenuItem item) {
        // Shows the filled icon for a liked word and the outline otherwise, including before any
        // word is loaded.
        item.setIcon(currentWord != null && currentWord.getLike() == 1 ? R.drawable.ic_action_favorite_idiom :
                R.drawable.ic_action_favorite_outline_idiom);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Projection, selection and sort order are all null, so the provider decides the cursor's
        // columns, while showWord reads columns 1 to 3 by position.
        return new CursorLoader(getBaseContext(), wordUri, null, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views collected by showWord are attached to ClickHelper again on every resume.
        attachWordClicks(textViews);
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
        // The single MediaPlayer is released here and cannot be used after this.
        mediaPlayer.release();
        super.onDestroy();
    }


}
