/*
 * Runs a word-translation dialog. A typed, searched or selected word goes through lookUp and
 * searchWord. searchWord first checks the local vocabulary table: a stored word is shown from its
 * saved JSON and pronunciations, and the server is asked only when that data is missing or a
 * reload is requested. Server replies come through lookUpWord, and an empty reply falls back to
 * fetchGlosbeHtml, whose callbacks reuse showResults and the pronunciation methods. The shown
 * word, texts, pronunciations and savedWordId are shared fields that the save icon copies into a
 * WordEntry. initDialog, called by the constructor, must set the dialog, inputs and icons before
 * any other method runs.
 */
package app.dictionary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.R;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.rey.material.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.koushikdutta.async.future.FutureCallback;

import model.DaoSession;
import model.WordEntry;

import listener.DismissListener;
import listener.SaveWordListener;

import widget.MeaningView;

import ui.TranslateDialog;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

public class DictionaryPresenter implements MessageListener{
    Activity activity;
    TranslateDialog dialog;

    /**
     * Assigned in initDialog from the dialog layout; the dismiss and search handlers read it, so
     * it must exist before they fire.
     */
    EditText wordInput;
    Spinner languageSpinner;
    AppPreferences preferences;
    ImageView saveIcon;
    SaveWordListener saveListener;
    DismissListener dismissListener;

    VocabularyDao vocabularyDao;
    DaoSession daoSession;

    /**
     * Text of the current search; lookUp compares against it to reshow the dialog without a new
     * search, and dismissing the dialog resets it to empty.
     */
    private String lastWord = "";
    /**
     * JSON text of the senses and examples last rendered by showResults; the save icon stores
     * these in the new entry.
     */
    String meaningText = "", examplesText = "";
    /**
     * Pronunciation text is kept wrapped in slashes for display; the audio fields hold URLs that
     * the click handlers read when clicked, not when bound.
     */
    String pronUs = "", pronUsAudio = "";
    String pronUk = "", pronUkAudio = "";

    /**
     * Holds the count of stored rows matching lastWord, or the new row id after a save. Any value
     * above 0 means the word is stored.
     */
    long savedWordId = 0;
    /**
     * The word and "&lang=" code are appended by lookUpWord and by GlosbeCallback, which also
     * posts the fetched page as a body parameter.
     */
    String lookupUrlBase = "https://lookup.example/apiv1/api/looked-up?word=";
    boolean enabled = true;

    /**
     * Preferences and the DAO are created before initDialog because the dialog setup reads saved
     * language settings and the save handler uses the DAO.
     */
    public DictionaryPresenter(Activity activity) {
        this.activity = activity;
        preferences = new AppPreferences(activity);
        daoSession = new DaoMaster(activity).newSession();
        vocabularyDao = daoSession.getVocabularyDao();
        initDialog();
    }

    /**
     * Asks the external dictionary page for the trimmed, encoded word under the target language
     * path, e.g. word " cat " and lang "es" give path "en/es/cat". GlosbeCallback receives the
     * page and forwards it to the lookup service.
     */
    private void fetchGlosbeHtml(final WordEntry entry, final String word, final String lang) {
        Ion.with(activity)
                .load("https://glosbe.com/en/"+lang+"/" + Uri.encode(word.trim()))
                .asString().withResponse().setCallback(new GlosbeCallback(this, word, lang, entry));
    }

    /**
     * Shows the UK row only when pronUk is non-empty, otherwise hides it. Each click builds a new
     * MediaPlayer, marks the icon active, and restores the icon and releases the player on
     * completion; an IOException from setDataSource releases it at once.
     */
    final void showUkPronunciation() {

        if (pronUk != null && pronUk.length() > 0) {
            dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.VISIBLE);
            TextView pron = dialog.findViewById(R.id.pronUk);
            pron.setText(pronUk);
            dialog.findViewById(R.id.pronUkAudio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline clicks only show a toast, and no player is created.
                    if(!preferences.isOnline()){
                        preferences.showToast("Please connect to internet for the audio!");
                        return;
                    }
                    final ImageView icon = (ImageView) view;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    icon.setImageResource(R.drawable.ic_sound_active);
                    try {
                        Log.v("playMp3Uk",pronUkAudio);
                        mediaPlayer.setDataSource(pronUkAudio);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                icon.setImageResource(R.drawable.ic_sound);
                                mediaPlayer.release();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }

                }
            });
        } else
            dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
    }

    /**
     * Same flow as showUkPronunciation for the US row, using pronUs and pronUsAudio.
     */
    final void showUsPronunciation() {
        if (pronUs != null && pronUs.length() > 0) {
            dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.VISIBLE);
            TextView pron = (TextView)dialog.findViewById(R.id.pronUs);
            pron.setText(pronUs);
            dialog.findViewById(R.id.pronUsAudio).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(!preferences.isOnline()){
                        preferences.showToast("Please connect to internet for the audio!");
                        return;
                    }
                    final ImageView icon = (ImageView) view;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    icon.setImageResource(R.drawable.ic_sound_active);
                    try {
                        mediaPlayer.setDataSource(pronUsAudio);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                icon.setImageResource(R.drawable.ic_sound);
                                mediaPlayer.release();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }
                }
            });
        }else
            dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
    }

    /**
     * Renders senses into the meaning list and examples into the examples list, then sets tab
     * state and bumps a lookup counter. Callers must set lastWord first, since audio and the
     * lowercase retry use it.
     */
    final void showResults(final JsonArray sences, final JsonArray examples) {
        hideKeyboard();
        int sencesSize = sences.size();
        LinearLayout meaning = dialog.findViewById(R.id.meaning);
        meaning.removeAllViews();
        if(sencesSize > 0){
            // Counts consecutive senses without a phrase; once it passes 3 the rest are skipped
            // until a phrase sense resets it. For [m,m,m,m,m,p,m] the first four m are shown, the
            // fifth is skipped, then p and the last m are shown.
            int limitPhrase = 0;
            for (int i = 0; i < sencesSize; i++) {
                MeaningView meaningView = new MeaningView(activity);
                // A sense with neither key is skipped without touching the counter; the
                // MeaningView built above is simply dropped.
                if(sences.get(i).getAsJsonObject().get("phrase") == null && sences.get(i).getAsJsonObject().get("meanings") == null)
                    continue;
                if (sences.get(i).getAsJsonObject().get("phrase")!= null) {
                    meaningView.bind(sences.get(i).getAsJsonObject().get("phrase").getAsJsonObject(), sences.get(i).getAsJsonObject().get("meanings"), this);
                    limitPhrase = 0;
                } else {
                    if(limitPhrase > 3) continue;

                    meaningView.bind(null, sences.get(i).getAsJsonObject().get("meanings"), this);
                    limitPhrase++;
                }
                meaning.addView(meaningView);
                // The listener is set after bind, so bind cannot see it.
                meaningView.setSaveWordListenner(saveListener);
            }

            // The touch handler returns false so the touch is not consumed; it speaks lastWord and
            // is attached only when there are senses.
            dialog.findViewById(R.id.playAudio).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(!preferences.isOnline()){
                        preferences.showToast("Please check your internet!");
                        return false;
                    }
                    playAudio(lastWord);
                    view.setPressed(true);
                    return false;
                }
            });

            // Set only when senses exist; searchWord clears it beforehand, so an empty result
            // leaves it empty.
            meaningText = sences.toString();
            Log.v("word", lastWord+" "+meaningText);
        }else {
            // No senses for a word with capitals retries once in lowercase and returns early, e.g.
            // "Paris" leads to lookUp("paris"). Examples, tabs and the counter are skipped for the
            // first pass; the lowercase pass shows the not-found view if it is empty too.
            if (!lastWord.toLowerCase().equals(lastWord)) {
                lookUp(lastWord.toLowerCase());
                return;
            }else {
                dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
            }
        }

        LinearLayout exLL = dialog.findViewById(R.id.examples);
        exLL.removeAllViews();
        if(examples != null) {
            for (int i = 0; i < examples.size(); i++) {
                TextView txt = new TextView(activity);
                TextView translation = new TextView(activity);
                // Each example object needs "first" and "second" strings parsed as HTML; the first
                // line is linked to this presenter through ClickHelper.
                txt.setText(Html.fromHtml(examples.get(i).getAsJsonObject().get("first").getAsString()));
                ClickHelper.attach(txt, this);
                exLL.addView(txt);
//                translation
                translation.setBackgroundResource(R.drawable.border_bottom);
                translation.setText(Html.fromHtml("-> <i>" + examples.get(i).getAsJsonObject().get("second").getAsString() + "</i>"));
                exLL.addView(translation);
            }
        }
        // The tab row and examplesText are set only when both senses and examples exist; no
        // examples adds a placeholder line instead.
        if(examples == null || examples.size() == 0){
            TextView textView = new TextView(activity);
            textView.setText("No example found!");
            exLL.addView(textView);
        }else {

            if(sencesSize > 0) {
                dialog.findViewById(R.id.tabWrapper).setVisibility(View.VISIBLE);
                examplesText = examples.toString();
            }
        }
        // Pressed state of the tabs follows whether the meaning section is visible.
        if(dialog.findViewById(R.id.meaningWrapper).getVisibility() == View.VISIBLE) {
            dialog.findViewById(R.id.tab1).setPressed(true);
            dialog.findViewById(R.id.tab2).setPressed(false);
        }else {
            dialog.findViewById(R.id.tab1).setPressed(false);
            dialog.findViewById(R.id.tab2).setPressed(true);
        }

        // Counts each completed rendering; the lowercase-retry return above skips it.
        preferences.putInt("count_looked_up", preferences.getInt("count_looked_up", 0) + 1);
    }

    /**
     * Any exception from hiding the keyboard is ignored, so rendering continues.
     */
    final void hideKeyboard() {
        try {
            hideSoftInput(activity);
        } catch (Exception exception) {
        }
    }

    /**
     * The dialog and its handlers are built only once, while the show listener at the end is set
     * on every call.
     */
    private void initDialog(){
        if(dialog == null) {
            dialog = new TranslateDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing lastWord makes the next lookUp of the same word search again
                    // instead of only reshowing.
                    wordInput.setText("");
                    lastWord = "";
                    if(dismissListener != null)
                        dismissListener.onDismissed("ok");
                }
            });
            // Volume keys adjust the media stream, which the MediaPlayer audio uses, while the
            // dialog has focus.
            dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            dialog.theme(R.style.CustomeDialog)
                    .title("Translate English into...")
                    .layout(R.layout.dialog_translate)
                    .cancelable(true);

            dialog.findViewById(R.id.imgWordList).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ListVocDicActivity.class);
                    activity.startActivity(intent);
                }
            });
            languageSpinner = dialog.findViewById(R.id.chooseLanguage);

            // -1 means no language was ever chosen; a saved position is restored to the spinner.
            int pos = preferences.getInt("langPos",-1);
            if(pos != -1)
                languageSpinner.setSelection(pos);
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, final View view, int position, long l) {
                    // On a first-time choice the selected row flashes through a fixed color
                    // sequence over 800 ms.
                    if(preferences.getInt("langPos",-1) == -1){
                        ValueAnimator anim = ValueAnimator.ofInt(Color.parseColor("#00ff00"), Color.parseColor("#00fff0"), Color.parseColor("#f0ff0f"), Color.parseColor("#f0af0f"), view.getDrawingCacheBackgroundColor());
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    view.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                            }
                        });
                        anim.setDuration(800);
                        anim.start();
                    }
                    // size_values holds the language codes in spinner order, so position indexes
                    // it directly.
                    String[] values = activity.getResources().getStringArray(R.array.size_values);
                    // Compared before the new code is written; a true value makes searchWord
                    // reload even a stored word.
                    boolean changed = !values[position].equals(preferences.getString("lang"));
                    preferences.putString("lang", values[position]);
                    preferences.putInt("langPos", position);
//                    refresh result if search another language; a stored word is fetched
//                    again only when the language changed
                    if(!wordInput.getText().toString().equals("")){
                        searchWord(wordInput.getText().toString(), changed);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Both tab handlers return false so the touch continues to normal handling; tab1 shows
            // the meaning section and tab2 hides it.
            dialog.findViewById(R.id.tab1).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    dialog.findViewById(R.id.tab1).setPressed(true);
                    dialog.findViewById(R.id.tab2).setPressed(false);
                    dialog.findViewById(R.id.meaningWrapper).setVisibility(View.VISIBLE);
                    return false;
                }
            });
            dialog.findViewById(R.id.tab2).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dialog.findViewById(R.id.tab1).setPressed(false);
                    dialog.findViewById(R.id.tab2).setPressed(true);
                    dialog.findViewById(R.id.meaningWrapper).setVisibility(View.GONE);
                    return false;
                }
            });



            wordInput = dialog.findViewById(R.id.word);
            ImageView translate = dialog.findViewById(R.id.translate);
            translate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true forces a server reload even when the word is stored. The search action
                    // below passes false.
                    searchWord(wordInput.getText().toString(), true);
                }
            });

            // Only the search action is handled, without forcing a reload; other actions return
            // false for default handling.
            wordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchWord(wordInput.getText().toString(), false);
                        handled = true;
                    }
                    return handled;
                }
            });
            ((ImageView)dialog.findViewById(R.id.playAudio)).setImageResource(R.drawable.ic_sound);

            saveIcon = dialog.findViewById(R.id.save);
            // Toggles the favorite state. With no stored row, a favorite entry is inserted from
            // the current fields and savedWordId becomes its row id. Otherwise the first row for
            // lastWord is unfavorited and passed to saveWord, which deletes it, and savedWordId
            // goes back to 0.
            saveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(savedWordId <= 0){
                        final WordEntry entry = new WordEntry();

                        entry.setWord(wordInput.getText().toString());
                        entry.setMeaning(meaningText);
                        entry.setExamples(examplesText);
                        entry.setPronUk(pronUk);
                        entry.setPronUkAudio(pronUkAudio);
                        entry.setPronUsAudio(pronUsAudio);
                        entry.setPronUs(pronUs);
                        entry.setFavorite(true);

                        savedWordId = vocabularyDao.insert(entry);
                        saveIcon.setImageResource(R.drawable.ic_action_favorite);
                        saveWord(entry);
                    }else {
                        WordEntry entry = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Word.eq(lastWord)).list().get(0);
                        entry.setFavorite(false);

                        saveWord(entry);
                        saveIcon.setImageResource(R.drawable.ic_action_favorite_outline);
                        savedWordId = 0;
                        // Clears the session cache so later queries read the table rather than
                        // cached entities.
                        daoSession.clearCache();
                    }
                }
            });
        }
        // On the first show with no saved language, the device language picks the spinner row and
        // the dropdown opens.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
//            the first time user come
                if (preferences.getInt("langPos", -1) == -1) {
                    // The two-letter code, e.g. "es", matches size_values; a language that has
                    // only a three-letter code is cut to two letters. An empty code is left as is
                    // to avoid substring on an empty string.
                    String code = Locale.getDefault().getLanguage();

                    if(!code.equals("")) {
                        code = code.substring(0, 2);
                    }
                    String[] list = activity.getResources().getStringArray(R.array.size_values);

                    // indexOf returns -1 for a code missing from size_values, which Math.max turns
                    // into 0; e.g. an unlisted code selects the first row.
                    int pos = Math.max(preferences.getInt("langPos", Arrays.asList(list).indexOf(code)),0);

                    languageSpinner.setSelection(pos);
                    // Opens the dropdown so a first-time user confirms a language.
                    languageSpinner.performClick();
                }
            }
        });

    }

    /**
     * With an api_token longer than 3 characters the change is sent to the server. An unfavorited
     * entry is then deleted locally once the request ends, answered or failed. Without a token it
     * is deleted at once, and favorites are always kept.
     */
    private void saveWord(final WordEntry entry){
        // The token decides whether the change is sent to the server or applied only locally.
        if(preferences.getString("api_token", "").length() > 3) {
            Ion.with(activity)
                    .load("https://api.service.example/api/looked-up/saveUserWord")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", preferences.getString("api_token", ""))
                    .setBodyParameter("word", entry.getWord().trim())
                    .setBodyParameter("lang", preferences.getString("lang").trim())
                    .setBodyParameter("favorite", Boolean.toString(entry.isFavorite()))
                    .setBodyParameter("note", entry.getNote())
                    .asString().withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> response) {
                            // A failed request (e.g. no network) brings an exception and no response.
                            if(e == null) {
                                Log.v("anserst",response.getHeaders().code()+ " code");
                                Log.v("anserst",response.getResult());
                            }
                            // Runs whether or not the request succeeded, so an unfavorited entry
                            // is always removed.
                            if(!entry.isFavorite()){
                                vocabularyDao.delete(entry);
                                daoSession.clearCache();
                            }
                        }
                    });
        }else {
            if(!entry.isFavorite()){
                vocabularyDao.delete(entry);
                daoSession.clearCache();
            }
        }
    }

    /**
     * Asks the lookup service for the trimmed word, e.g. "ice cream" with "es" adds
     * "ice%20cream&lang=es". entry is the stored row to refresh, or null for an unstored word.
     */
    private void lookUpWord(final WordEntry entry, final String word, final String lang){
        Ion.with(activity)
                .load(lookupUrlBase+ Uri.encode(word.trim())+"&lang=" + lang)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                try{
                    hideKeyboard();
                    // A failed request gives a null object and a non-"ok" result takes the
                    // fallback; a missing "result" key throws and is caught below.
                    if (jsonObject != null && jsonObject.get("result").getAsString().equals("ok")) {
                        JsonArray sences = jsonObject.getAsJsonArray("tuc");
                        JsonArray examples = jsonObject.getAsJsonArray("examples");
                        // An empty reply falls back to the page fetch; this return skips the
                        // indicator hiding at the end, which the fallback callbacks do.
                        if((sences == null || sences.isJsonNull() || sences.size() <= 0) && (examples == null || examples.isJsonNull() || examples.size() <= 0)){
//                          glosbe.com
                            fetchGlosbeHtml(entry, word, lang);
                            return;
                        }

                        saveIcon.setVisibility(View.VISIBLE);
                        // showResults runs first because it fills meaningText and examplesText,
                        // which the entry update below copies.
                        showResults(sences, examples);

                        // Only a stored word has an entry; its row is refreshed with the new data.
                        if(entry != null) {
                            entry.setMeaning(meaningText);
                            entry.setExamples(examplesText);
                            vocabularyDao.update(entry);
                        }

                        if(jsonObject.get("en_us_pro") != null && !jsonObject.get("en_us_pro").isJsonNull() && jsonObject.get("en_us_pro").getAsString().length() > 0){
                            // The phonetic text is wrapped in slashes, e.g. "kæt" becomes "/kæt/";
                            // the audio URL is read only when that text is non-empty.
                            pronUs = "/"+jsonObject.get("en_us_pro").getAsString()+"/";
                            pronUsAudio = jsonObject.get("en_us_audio").getAsString();
                            if(entry != null) {
                                entry.setPronUs(pronUs);
                                entry.setPronUsAudio(pronUsAudio);
                                vocabularyDao.update(entry);
                            }
                            showUsPronunciation();
                        }
                        if(jsonObject.get("en_uk_pro") != null && !jsonObject.get("en_uk_pro").isJsonNull() && jsonObject.get("en_uk_pro").getAsString().length() > 0){
                            pronUk = "/"+jsonObject.get("en_uk_pro").getAsString()+"/";
                            pronUkAudio = jsonObject.get("en_uk_audio").getAsString();
                            if(entry != null) {
                                entry.setPronUk(pronUk);
                                entry.setPronUkAudio(pronUkAudio);
                                vocabularyDao.update(entry);
                            }

                            showUkPronunciation();
                        }

                    }else {
                            fetchGlosbeHtml(entry, word, lang);
                    }

                }catch (Exception ex){
                    Log.v("error", ex.getMessage());
                }
                // Reached on every path but the empty-reply return, including the non-"ok"
                // fallback and a caught exception.
                dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Words chosen from the linked example text arrive here and go through lookUp, so the current
     * word only reshows the dialog.
     */
    @Override
    public void onWordSelected(String word) {
        Log.v("word",word);
        lookUp(word);
    }

    /**
     * Streams speech for text. Newlines become '.' and the text is URL-encoded, e.g. "look up" is
     * sent as "look+up".
     */
    public void playAudio(String text){
        // A new player is made per request and released on completion or when setDataSource fails;
        // the play icon shows the active image until then.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final ImageView icon = (ImageView) dialog.findViewById(R.id.playAudio);
        icon.setImageResource(R.drawable.ic_sound_active);
        try {
            mediaPlayer.setDataSource("http://service.example/audios/get_audios.php?q=" + URLEncoder.encode(text.replace('\n', '.'), "UTF-8"));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                   mediaPlayer.start();

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    icon.setImageResource(R.drawable.ic_sound);
                    mediaPlayer.release();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    //method for word searching
    public void lookUp(final String text){
        if (text.length() > 0 && text.equals(lastWord)) {
            dialog.show();
            return;
        }
        lastWord = text;
        final String word = text.trim();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(word.isEmpty())
                dialog.show(); else {
                    wordInput.setText(word);
                    wordInput.setSelection(word.length());
                    searchWord(wordInput.getText().toString(), false);
                }

            }
        });
    }
    /**
     * forShowDialog true asks for a server reload even when the word is stored and its data
     * complete.
     */
    public void searchWord(String text, boolean forShowDialog){
        lastWord = text;
        daoSession.clearCache();
        // The cache is cleared first so the count reflects the table; the count goes into
        // savedWordId, where any value above 0 means stored.
        savedWordId = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Word.eq(lastWord)).count();

//        load from offline database if we does not have network
        if(!preferences.isOnline() && savedWordId <= 0 ){
            preferences.showToast("Please check your internet!");
            return;
        }

        dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        // The word-list icon is hidden inside the list screen itself or when nothing is stored.
        if(activity instanceof ListVocDicActivity || vocabularyDao.loadAll().size() == 0){
            dialog.findViewById(R.id.imgWordList).setVisibility(View.GONE);
        }else dialog.findViewById(R.id.imgWordList).setVisibility(View.VISIBLE);

        // State from the previous word is cleared so it is neither shown nor saved with the new
        // one.
        saveIcon.setVisibility(View.GONE);
        pronUkAudio = "";
        pronUk = "";
        pronUsAudio = "";
        pronUs = "";

        examplesText = "";
        meaningText = "";

        ((LinearLayout) dialog.findViewById(R.id.meaning)).removeAllViews();
        ((LinearLayout) dialog.findViewById(R.id.examples)).removeAllViews();

        WordEntry wordEntry = null;

        // An unstored word shows the outline icon and goes on to the server request below.
        if( savedWordId == 0L) {
            saveIcon.setImageResource(R.drawable.ic_action_favorite_outline);
//          load from server and show dialog
        }else{
            dialog.show();

            // A stored row that is not a favorite is passed to saveWord, which deletes it, at once
            // or after the server call.
            wordEntry = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Word.eq(lastWord)).list().get(0);
            if(wordEntry.isFavorite())
                saveIcon.setImageResource(R.drawable.ic_action_favorite);
            else {
                saveIcon.setImageResource(R.drawable.ic_action_favorite_outline);
                saveWord(wordEntry);
            }
            saveIcon.setVisibility(View.VISIBLE);
            pronUkAudio = wordEntry.getPronUkAudio();
            pronUsAudio = wordEntry.getPronUsAudio();
            pronUk = wordEntry.getPronUk();
            pronUs = wordEntry.getPronUs();
            showUkPronunciation();
            showUsPronunciation();

            // the stored word is shown; it is loaded from the server only if some stored data is missing or a reload was asked for
            boolean loadServer = false;
            Gson parser = new Gson();
            JsonArray examples = new JsonArray();
            {
                if(wordEntry.getExamples() != null) {
                    // Gson returns null for a null meaning string, which forces a reload; missing
                    // examples do too.
                    examples = parser.fromJson(wordEntry.getExamples(), JsonArray.class);
                }else loadServer = true;
                if(  parser.fromJson(wordEntry.getMeaning(), JsonArray.class) != null) {
                    showResults(parser.fromJson(wordEntry.getMeaning(), JsonArray.class), examples);
                } else loadServer = true;
            }
            // Complete stored data without a forced reload ends here, keeping the stored display
            // and skipping the request.
            if(!loadServer && !forShowDialog)
                return;
        }

        dialog.show();

        final String lang = preferences.getString("lang");
        dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        dialog.findViewById(R.id.tabWrapper).setVisibility(View.GONE);
        // Result sections are hidden and the loading indicator shown until lookUpWord or its
        // fallback callbacks finish.
        dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.playAudio).setVisibility(View.GONE);
        dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
        dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
        lookUpWord(wordEntry, text, lang);
    }

    /**
     * Uses wordInput's window token whatever activity is passed, and acts only when the input
     * method manager reports itself active.
     */
    public void hideSoftInput(Activity ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
        }
    }
}
