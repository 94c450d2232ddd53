/*
 * Shows one vocabulary entry from a local database: the word, its pronunciation and type, an HTML
 * meaning, a user note that is saved as it is typed, and example sentences that can reveal the
 * other words each sentence uses. onCreate opens VocabDatabase and reads the "word" and "id" query
 * parameters of the intent's data URI to get a cursor for showWord. If neither parameter is
 * present, a CursorLoader queries the data URI and onLoadFinished calls showWord. showWord sets
 * currentWord, audioFilePath, audioUrl and mediaPlayer, and the audio, note, favorite and menu
 * handlers read these later. Audio is fetched with Ion into app storage and played through
 * MediaPlayer, while ads appear by random draws gated by AppHelper.
 */
package com.peltenor.ieltspreparation;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.helper.PrefsHelper;

import app.database.VocabDatabase;
import app.dictionary.ClickHelper;
import app.dictionary.DictionaryPresenter;
import app.dictionary.MessageListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import model.Example;
import model.Vocabulary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VocDetailActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, MessageListener {
    /**
     * Created, filled and opened in onCreate, and closed in onDestroy after the player is
     * released.
     */
    VocabDatabase dbHelper = null;
    /**
     * Holds the last cursor given to showWord. On the onCreate path that cursor is closed as soon
     * as showWord returns.
     */
    Cursor cursor = null;
    /**
     * Stays null until showWord finds a row. The favorite menu handler and updateFavoriteIcon
     * check for null, and the audio and note listeners are only attached after it is set.
     */
    Vocabulary currentWord = null;
    private Uri dataUri;
    private TextView wordView, meaningView, noteView,
            clearButton, doneLabel;
    TextView examplesLabel;

    private NativeAdsManager adsManager;

    private AppHelper appHelper;
    private EditText noteEdit;
    private NativeAdScrollView adScrollView;
    private ImageView toggleIcon;
    private Long pendingTimestamp = 0l;
    private ScrollView scrollView;
    private RelativeLayout noteLayout;
    MediaPlayer mediaPlayer = null;
    /**
     * Set true when streaming starts or the player is restarted, and cleared by the completion
     * listener in playAudio. The stored-audio click handler only restarts the player while this is
     * false.
     */
    Boolean isAudioBusy = false;
    /**
     * Set true on the first streaming tap and cleared in onError. While it is true, later taps
     * restart the prepared player instead of loading the remote file again.
     */
    Boolean isPlaying = false;
    /**
     * audioDir and audioFilePath come from AppHelper.getStoragePath in showWord, and both become
     * null if building the path or downloading throws. fetchAudio replaces audioUrl before each
     * download.
     */
    String audioDir = null, audioFilePath, audioUrl = null;
    ImageView audioButton;
    MyApp app;
    /**
     * Receives the words that onWordSelected passes on for lookup.
     */
    DictionaryPresenter queryHandler;
    private androidx.appcompat.app.ActionBar actionBar;
    private Toolbar toolbar;

    /**
     * Called in onCreate before any word is shown, so the presenter exists before any text view is
     * attached through ClickHelper.
     */
    private void initHelper() {
        queryHandler = new DictionaryPresenter(this);
    }

    /**
     * The editor's focus serves as the mode flag. When focused, the toggle hides the keyboard and
     * returns to the read-only view, refreshed from currentWord, which the TextWatcher in showWord
     * keeps current. Otherwise it shows the editor with the keyboard and swaps the icon to a tick.
     */
    private void toggleNoteEditor() {
        if (noteEdit.isFocused()) {
            hideKeyboard();
            noteView.setText(currentWord.getNote());

            noteView.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.GONE);
            doneLabel.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            toggleIcon.setImageResource(R.drawable.ic_edit_white);
        } else {
            noteView.setVisibility(View.GONE);
            noteEdit.setVisibility(View.VISIBLE);
            showSoftKeyboard(noteEdit);

            doneLabel.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            toggleIcon.setImageResource(R.drawable.tick);

            // Waits 400 ms and then posts through the ScrollView, so the scroll to the bottom runs
            // after the editor has become visible and been laid out.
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

    // Cuts the last two characters when the text ends with a line break.
    private CharSequence trimTrailingNewline(Spanned spannable) {
        CharSequence charSequence = spannable;
        int len = spannable.length();
        if (len >= 1 && spannable.charAt(len - 1) == '\n') {
            // For "abc\n\n" (length 5), len becomes 3 and the result is "abc".
            len -= 2;
            charSequence = spannable.subSequence(0, len);
        }
        return charSequence;
    }

    /**
     * Only views holding real content are in the list. Pro-locked texts are left out, so they get
     * no word-selection handling.
     */
    private void setupTextViews(List<TextView> textViewList) {

        for (TextView tv : textViewList) {
            ClickHelper.attach(tv, this);
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
    }

    /**
     * Fills the whole screen from the first row of the cursor. It is called from onCreate with a
     * direct query cursor, or from onLoadFinished with the loader's cursor.
     */
    private void showWord(Cursor cursor) {
        this.cursor = cursor;
        // A null or empty cursor falls through to the else branch, which shows "Word not found!"
        // and leaves currentWord as it was.
        if (cursor != null && cursor.moveToFirst()) {
            currentWord = dbHelper.cursorToVocabulary(cursor);
            audioButton = (ImageView) findViewById(R.id.button_audio);
            audioButton.setImageDrawable(appHelper.createButtonDrawable(GoogleMaterial.Icon.gmd_volume_up, 25, getResources().getColor(R.color.material_blue_grey_950)));
            // Each showWord call creates a new player for the displayed word and releases the one
            // before.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            List<TextView> textViewList = new ArrayList<TextView>();
            String pronunciation = "";

            // A pronunciation needs at least two characters. One without a slash gets wrapped in
            // slashes, so "kat" becomes " /kat/ " in big bold. A non-empty type such as "noun"
            // adds a small "(noun)" after it.
            if (currentWord.getPronunciation() != null && currentWord.getPronunciation().length() > 1) {
                if (currentWord.getPronunciation().indexOf("/") == -1) {
                    pronunciation = "<big><b> /" + currentWord.getPronunciation() + "/</b></big>";
                } else pronunciation = "<big><b>" + currentWord.getPronunciation() + "</b></big>";
            }
            if (currentWord.getType() != null && currentWord.getType().length() > 0) {
                pronunciation += "<small>(" + currentWord.getType() + ")</small> ";
            }
            // With no stored audio name, the query URL uses the English word with spaces as '+'
            // and line breaks as '.', and the file is named by id. For "take off" with id 42 that
            // gives q=take+off and 42.mp3. With a stored name, both the URL and the file use that
            // name.
            try {
                audioDir = AppHelper.getStoragePath(this);
                if (currentWord.getAudio() == null || currentWord.getAudio().isEmpty()) {
                    audioUrl = "http://vocab-audio.example/get_audios.php?q="
                            + currentWord.getEn().replace(' ', '+').replace('\n', '.');
                    audioFilePath = audioDir + "/" + currentWord.getId() + ".mp3";
                } else {
                    audioFilePath = audioDir + "/" + currentWord.getAudio();
                    audioUrl = "http://api.vocab-audio.example/audio/ielts/" + currentWord.getAudio();

                }
                // Downloads ahead of time without playing, so a later tap can play the local file.
                downloadAudio(false);
            } catch (Exception ex) {
                // A null audioFilePath makes the fallback click handler below call fetchAudio
                // instead of playing.
                audioFilePath = null;
                audioDir = null;
            }
            if (!pronunciation.isEmpty()) {
                ((TextView) findViewById(R.id.word_pronunciation)).setText(Html.fromHtml(pronunciation));
                if (currentWord.getAudio() != null && !currentWord.getAudio().isEmpty()) {

                    // This handler is attached only when a pronunciation line exists and the word
                    // has a stored audio name. It plays the local file if there is one. When
                    // online, the first tap streams the remote file by its stored name; later taps
                    // restart the player if it is not busy. When offline, it shows a toast and
                    // releases the pressed state.
                    audioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            audioButton.setPressed(true);
                            if (new File(audioFilePath).exists()) {
                                playAudio(audioFilePath);
                            } else {
                                if (appHelper.isOnline()) {
                                    if (!isPlaying) {
                                        isPlaying = true;
                                        playAudio("http://api.vocab-audio.example/audio/ielts/" + currentWord.getAudio());
                                        isAudioBusy = true;
                                    } else if (appHelper.isOnline() && !isAudioBusy) {
                                        mediaPlayer.start();
                                        isAudioBusy = true;
                                    }
                                } else {
                                    appHelper.showToast("please connect to internet to listen to this audio!");
                                    audioButton.setPressed(false);
                                }
                            }
                        }
                    });
                }
            }
            // Without a pronunciation line or a stored audio file name, a tap plays the local file
            // or fetches it by the word query.
            if (pronunciation.isEmpty() || currentWord.getAudio() == null || currentWord.getAudio().isEmpty())
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioButton.setPressed(true);
                        if (audioFilePath == null || !new File(audioFilePath).exists()) {
                            fetchAudio(currentWord.getEn());
                        } else {
                            playAudio(audioFilePath);
                        }
                    }
                });


            // Column 1 of the cursor holds the word text, and column 2 holds the HTML details.
            wordView.setText(cursor.getString(1));
            textViewList.add(wordView);
            String details = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            // Tabs become spaces, and <br> is placed between adjacent lists and between list
            // items, so they render on separate lines once passed through Html.fromHtml. If
            // details is null, the exception is caught and the text stays unchanged.
            try {
                details = details.replaceAll("\t", " ");
                details = details.replaceAll("</ul><ul", "</ul><br><ul");
                details = details.replaceAll("</li><li>", "</li><br><li>");
            } catch (Exception ex) {

            }
            // Pro-locked entries show a buy prompt, and tapping it opens a package through
            // appHelper.openApp. The meaning view then stays out of textViewList.
            if(currentWord.getIsPro()==1){
                meaningView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                meaningView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openApp("com.example.ieltsvocabulariespro");
                    }
                });
            }
            else {
                meaningView.setText(Html.fromHtml(details));
                textViewList.add(meaningView);
            }

            // Puts the caret after the existing note, so typing appends to it.
            noteEdit.setText(currentWord.getNote());
            if(currentWord.getNote()!=null && currentWord.getNote().length()>0) {
               noteEdit.setSelection(currentWord.getNote().length());
            }
            noteView.setText(currentWord.getNote());
            textViewList.add(noteView);

            // Every change writes the note to currentWord and to the database at once, so there is
            // no separate save step. The clear button below also saves an empty note this way. The
            // watcher is attached after setText, so loading the note does not write it back.
            noteEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    currentWord.setNote(noteEdit.getText().toString());
                    dbHelper.saveVocabularyNote(currentWord.getId(), noteEdit.getText().toString());
                }
            });

            noteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNoteEditor();
                }
            });
            try {
                // The word id is narrowed to int for this query.
                ArrayList<Example> examples = dbHelper
                        .getSentencesByVocabulary((int) currentWord.getId());
                final LinearLayout sentenceContainer = (LinearLayout) findViewById(R.id.sentenceContainer);
                // Old sentence rows are removed first, so a repeated showWord call does not stack
                // rows. Each example is then inflated and inserted at position pos, which keeps
                // the database order.
                sentenceContainer.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // INVISIBLE hides the examples label but keeps its space in the layout.
                if (examples.size() > 0) {
                    examplesLabel.setVisibility(View.VISIBLE);
                    int pos = 0;
                    for (final Example example : examples) {
                        final View itemView = inflater
                                .inflate(R.layout.sentence_holder, sentenceContainer, false);
                        Spanned contentStr = Html.fromHtml(example.getSentence());

                        TextView itemTextView = (TextView) itemView
                                .findViewById(R.id.sentence_text);
                        if(currentWord.getIsPro()==1){
                            itemTextView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                            itemTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelper.openApp("com.example.ieltsvocabulariespro");
                                }
                            });
                        }
                        else {
                            // Html.fromHtml adds line breaks after block elements, and
                            // trimTrailingNewline removes them before display.
                            itemTextView.setText(trimTrailingNewline(contentStr));
                            textViewList.add(itemTextView);
                        }
                        sentenceContainer.addView(itemView, pos);

                        final TextView sentenceMeaningView = (TextView) itemView
                                .findViewById(R.id.sentence_meaning);
                        // The list includes the current word, so the meaning toggle appears only
                        // when at least one other word is linked to the sentence. With three
                        // linked words, two lines of the form "Word: meaning" are built, and the
                        // current word is skipped by id.
                        ArrayList<Vocabulary> vocList = dbHelper
                                .getVocabulariesBySentence(example.getId());
                        StringBuilder vocText = new StringBuilder();

                        final RelativeLayout toggleButton = (RelativeLayout) itemView
                                .findViewById(R.id.toggle_button);
                        if (vocList.size() > 1) {
                            for (Vocabulary item : vocList) {
                                if (item.getId() == currentWord.getId())
                                    continue;
                                vocText.append("<b>" + PrefsHelper.capitalizeFirst(item.getEn()) + "</b>");
                                vocText.append(": " + item.getMean());
                                vocText.append("<br>");

                            }
                            if(currentWord.getIsPro()==1){
                                sentenceMeaningView.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                                sentenceMeaningView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appHelper.openApp("com.example.ieltsvocabulariespro");
                                    }
                                });
                            }
                            else
                                sentenceMeaningView.setText(Html.fromHtml(vocText.toString()));

                            // Shows or hides the linked-word meanings. Each time they are shown,
                            // and only if interstitials are allowed, it draws rand from 0 to
                            // adrate+3. For example, with a stored adrate of 6, rand is drawn from
                            // 0–9. Values 0 and 1 call showAdmobInterstitial, 3 calls
                            // showFacebookInterstitial, and every other value shows nothing.
                            toggleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sentenceMeaningView.getVisibility() == View.GONE) {
                                        sentenceMeaningView.setVisibility(View.VISIBLE);

                                        if (appHelper.shouldShowInterstitial()) {
                                            int rate = appHelper.loadInt("adrate");
                                            rate += 4;
                                            Random random = new Random();
                                            int rand = random.nextInt(rate);
                                            if (rand <= 1) {
                                                try {
                                                    app.showAdmobInterstitial(
                                                            VocDetailActivity.this, appHelper);
                                                } catch (Exception ex) {

                                                }
                                            } else if (rand == 3) {
                                                app.showFacebookInterstitial();
                                            }
                                        }

                                    } else {
                                        sentenceMeaningView.setVisibility(View.GONE);
                                    }

                                }
                            });
                        } else {
                            sentenceMeaningView.setVisibility(View.GONE);
                            toggleButton.setVisibility(View.GONE);
                        }
                        pos++;
                    }
                } else
                    examplesLabel.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                // A failure anywhere in the examples block is only logged, and the rest of
                // showWord still runs.
                ex.printStackTrace();
            }

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteEdit.getText().clear();
                }
            });
            // Tabs in the title become spaces, as in the meaning. The soft input mode keeps the
            // keyboard closed when the screen opens, even though noteEdit holds text.
            setTitle(currentWord.getEn().replaceAll("\t", " "));
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Runs last, after all content views have been collected from the meaning, the note
            // and the sentences.
            setupTextViews(textViewList);
        } else {
            (findViewById(R.id.detail_scrollview)).setVisibility(View.VISIBLE);
            wordView.setText("Word not found!");
        }
    }

    private void loadAds() {
        // Requests up to 5 native ads for the given placement string and loads all media with
        // them.
        adsManager = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", 5);
        adsManager
                .setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        try {
                            // On success, a horizontal scroll of native ad views, each 300 high,
                            // is appended to adsContainer. Out-of-memory errors and other
                            // exceptions are swallowed, so the ad area simply stays empty.
                            adScrollView = new NativeAdScrollView(
                                    VocDetailActivity.this, adsManager,
                                    NativeAdView.Type.HEIGHT_300);
                            LinearLayout adsContainer = (LinearLayout) findViewById(R.id.adsContainer);
                            adsContainer.addView(adScrollView);
                        } catch (OutOfMemoryError e) {
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
        adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Downloads only when a storage path exists, the device is online and the file is absent, so
     * an existing file is never fetched again. When playWhenDone is true, the file plays once the
     * download callback fires. Any exception nulls both the path and the directory.
     */
    public void downloadAudio(Boolean playWhenDone) {
        try {
            audioDir = AppHelper.getStoragePath(this);
            if (audioDir != null && appHelper.isOnline()) {
                // A null audioFilePath throws here and lands in the catch below.
                if (!new File(audioFilePath).exists()) {
                    Ion.with(this)
                            .load(audioUrl)
                            .write(new File(audioFilePath))
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File result) {

                                    // onCompleted runs whether the download succeeded or failed,
                                    // because e is never checked before playing.
                                    if (playWhenDone) {
                                        playAudio(audioFilePath);
                                    }

                                }
                            });
                }
            }
        } catch (Exception ex) {
            audioFilePath = null;
            audioDir = null;
        }
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // If no view has focus, there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_activity);
        app = (MyApp) getApplication();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();
        initHelper();
        final Intent intent = getIntent();
        app.loadAdmobInterstitial();
        dbHelper = new VocabDatabase(this);
        // The database is created before it is opened, and both happen before any query in this
        // method.
        dbHelper.createDatabase();
        dbHelper.open();
        wordView = (TextView) findViewById(R.id.reference_word);
        meaningView = (TextView) findViewById(R.id.rferences_meaning);
        examplesLabel = (TextView) findViewById(R.id.sentencesTitle);
        noteView = (TextView) findViewById(R.id.noteText);
        clearButton = (TextView) findViewById(R.id.textClear);
        doneLabel = (TextView) findViewById(R.id.labelDone);
        toggleIcon = (ImageView) findViewById(R.id.toggle_icon);
        noteEdit = (EditText) findViewById(R.id.noteEditText);
        scrollView = (ScrollView) findViewById(R.id.detail_scrollview);
        noteLayout = (RelativeLayout) findViewById(R.id.noteLayout);
        appHelper = new AppHelper(this);
        // The activity needs a data URI in its intent. The word and id lookups below both run when
        // both parameters are present, so the id result is the one left on screen.
        String word = intent.getData().getQueryParameter("word");
        String id = intent.getData().getQueryParameter("id");

        if (word != null && word.length() > 0) {
            Cursor cursor = dbHelper.findVocabularyCursorByWord(word);
            showWord(cursor);
            // Closing is possible right after showWord because it reads the cursor synchronously.
            // Later handlers use currentWord and the audio fields, not this cursor.
            if (cursor != null) cursor.close();
        }
        if (id != null && id.length() > 0) {
            Cursor cursor = dbHelper.findVocabularyCursorById(id);
            showWord(cursor);
            if (cursor != null) cursor.close();
        } else if (word == null || word.length() == 0) {
            dataUri = intent.getData();
            Log.v("mui", dataUri.toString());
            getSupportLoaderManager().initLoader(0, null, this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (appHelper.shouldShowAds()) {
            app.showAdmobBanner(this, appHelper);
            if (appHelper.shouldShowInterstitial()) {
                // rand is drawn from 0 to 99, so a rate of 10 shows the interstitial for 11 of the
                // 100 values. After showing, "lastclickad" is saved as the current time plus 20
                // seconds.
                int rate = appHelper.loadInt("adrate", AppConstants.adRate);
                Random random = new Random();
                int rand = random.nextInt(100);
                if (rand <= rate) {
                    try {
                        app.showAdmobInterstitial(this, appHelper);
                        appHelper.saveLong(
                                "lastclickad",
                                System.currentTimeMillis()
                                        + 20000L);
                    } catch (Exception ex) {

                    }
                }
            }
            // Native ads are loaded only while ads are still allowed after the banner and
            // interstitial step.
            if (appHelper.shouldShowAds()) {
                loadAds();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_voc_detail, menu);
        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the search view to this activity's searchable configuration from SearchManager.
        SearchView searchView = (SearchView) menu.findItem(R.id.search)
                .getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));

        MenuItem menuItem = menu.findItem(R.id.favorite);
        // The icon reflects currentWord as it is when the menu is built, so a word not loaded yet
        // shows the outline heart.
        updateFavoriteIcon(menuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                // Shares a fixed promotional text through the system chooser; the text does not
                // depend on the current word.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.example.ieltspreparation");
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                return true;
            case R.id.favorite:
                // Nothing to like while the word is not found or not loaded yet.
                if (currentWord == null) return true;
                // Flips the liked state, saves it through dbHelper, shows a toast and refreshes
                // the icon. Refreshing the icon may also send the like.
                currentWord.setLiked(!currentWord.isLiked());
                Log.v("like", " like " + currentWord.isLiked());
                dbHelper.setLiked(currentWord.getId(), currentWord.isLiked());
                appHelper.showToast(currentWord.isLiked() ? "Word is added to your favorites." : "Word is removed from your favorites.");
                updateFavoriteIcon(item);
                return true;
            case R.id.search:
                // The SearchView handles its own expansion, so selecting the item only consumes
                // the event.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The player and the database are released before the base class tears down the activity.
        if (mediaPlayer != null) mediaPlayer.release();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loader manages this cursor, so it is not closed here as it is on the onCreate path.
        showWord(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The query has no projection, selection or sort order, so the provider decides the
        // columns. showWord reads the word and details at positions 1 and 2.
        return new CursorLoader(getBaseContext(), dataUri, null, null, null,
                null);
    }

    public void playAudio(String url) {

        // reset returns a used player to the idle state, which MediaPlayer requires before
        // setDataSource accepts a new source. Here it is done only when a local audio file exists.
        if (audioFilePath != null && new File(audioFilePath).exists()) {
            mediaPlayer.reset();
        }
        try {
            // When playback completes, the busy flag is cleared and the button is deselected, so
            // the stored-audio handler can restart the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        isAudioBusy = false;
                        audioButton.setSelected(false);
                    } catch (Exception e) {
                    }
                }
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous, so playback begins in the prepared listener rather than
            // here.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The player is reset, not released, so the next tap can stream or play again.
                    // Returning false from onError makes MediaPlayer also call the completion
                    // listener, which clears isAudioBusy.
                    mediaPlayer.reset();
                    isPlaying = false;
                    audioButton.setSelected(false);
                    Log.e("play media", " play media error" + url);
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            audioButton.setSelected(false);
            e.printStackTrace();
            Log.e("playmp3", " IllegalArgumentException " + e.toString());
        } catch (SecurityException e) {
            audioButton.setSelected(false);
            Log.e("playmp3", " SecurityException " + e.toString());
            e.printStackTrace();
        } catch (IllegalStateException e) {

            // Shows the mute icon and deletes the local file, so a later tap downloads it again.
            // The player is then reset back to idle.
            audioButton.setImageResource(R.drawable.ic_volume_mute_blue_24dp);
            audioButton.setSelected(false);
            if (new File(audioFilePath).exists()) {
                new File(audioFilePath).delete();
            }
            mediaPlayer.reset();
            e.printStackTrace();
        } catch (IOException e) {
            // Deletes a local file that could not be read and resets the player, so the next tap
            // starts from a clean state.
            audioButton.setSelected(false);
            Log.e("playmp3", " IOException " + e.toString());

            if (new File(audioFilePath).exists()) {
                new File(audioFilePath).delete();
            }
            mediaPlayer.reset();
            e.printStackTrace();
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onWordSelected(String suggesstion) {
        // Every selected word is passed to the presenter for lookup and also triggers the other
        // interstitial, with no random draw.
        queryHandler.lookUp(suggesstion);
        app.showFacebookInterstitial();
    }

    public final void fetchAudio(String word) {
        // When offline, it shows a toast and the mute icon and returns without downloading.
        if (!appHelper.isOnline()) {
            appHelper.showToast("please connect to internet to listen to this audio!");
            audioButton.setImageResource(R.drawable.ic_volume_mute_blue_24dp);
            return;
        }
        // The query URL is rebuilt from currentWord in the same way as in showWord, while
        // audioFilePath keeps the value showWord set. downloadAudio(true) then plays the file once
        // the download callback fires.
        audioUrl = "http://vocab-audio.example/get_audios.php?q=" + currentWord.getEn().replace(' ', '+').replace('\n', '.');
        downloadAudio(true);
    }

    void updateFavoriteIcon(MenuItem menuItem) {
        if (currentWord != null && currentWord.isLiked()) {
            menuItem.setIcon(R.drawable.ic_heart_red_24dp);
            // A liked word whose sync flag is not 1 is sent through AppHelper.sendLike whenever
            // the icon is refreshed online, which happens on every menu build and every toggle.
            if (currentWord.getSync() != 1 && appHelper.isOnline()) {
                AppHelper.sendLike(this, currentWord.getId(), 1, dbHelper);
            }
        } else {
            menuItem.setIcon(R.drawable.ic_heart_outline_white_24dp);
        }
    }
}
