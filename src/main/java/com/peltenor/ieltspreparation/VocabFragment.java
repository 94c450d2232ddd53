/*
 * Shows one vocabulary entry from a shared list: the word, its meaning, phonetic text and word
 * type, example sentences with the other words that share each one, audio playback, an editable
 * personal note and, now and then, a native ad. setVocabularies must supply the list, the position
 * and the shared database before onCreateView runs, because onCreateView calls showVocabulary,
 * which reads all three. showVocabulary builds every view, attaches the listeners and then
 * prefetches the audio file. The player, the download and playing flags and the audio path are
 * shared by the click handlers, playAudio and downloadAudio. Tapped words in the word, meaning,
 * example and related-word views come back through onWordSelected and go to MainActivity for
 * lookup.
 */
package com.peltenor.ieltspreparation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.helper.PrefsHelper;
import com.peltenor.ieltspreparation.helper.PronunciationRecorder;

import app.database.VocabDatabase;
import app.dictionary.ClickHelper;
import app.dictionary.MessageListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.Example;
import model.Vocabulary;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Page for one entry of the list handed over by setVocabularies. It shows the word, meaning,
 * phonetic, examples with related words, audio, a personal note and an optional native ad. As
 * MessageListener it passes tapped words to MainActivity to be looked up.
 */
public class VocabFragment extends Fragment implements MessageListener {

    /**
     * Shared list of entries; only the item at position is shown, and a liked flag that changes is
     * written back into it.
     */
    ArrayList<Vocabulary> vocList;
    /**
     * Local folder and remote source of the audio, set in the second part of showVocabulary and
     * read by downloadAudio.
     */
    String audioDir, audioUrl;
    /**
     * Created in showVocabulary, reused by every playAudio call and released in onDestroy.
     */
    MediaPlayer player = null;
    private TextView meaningText;
    /**
     * downloading marks that a remote stream has been started, so a later tap resumes the player
     * instead of opening the stream again; playing is cleared by the completion listener;
     * ownsDatabase is true only when this fragment opened the database itself.
     */
    Boolean downloading = false, playing = false, ownsDatabase = false;
    /**
     * Usually the database shared by MainActivity; onCreateView opens a private one only if none
     * was handed over.
     */
    VocabDatabase vocDatabase;
    AppHelper appHelper;
    /**
     * The entry at position, set at the start of showVocabulary; every click handler reads it.
     */
    Vocabulary currentVoc = null;
    int mode = 1;

    ImageView audioButton, favoriteButton;
    TextView listHint;
    private NativeAdsManager adsManager;
    private NativeAdScrollView adScrollView;
    PronunciationRecorder voiceRecorder;
    private TextView clearButton, saveButton;
    private EditText editText;
    private ImageView editToggleIcon;
    private RelativeLayout editToggleLayout, editLayout;

    View rootView;
    int position;

    /**
     * Local file for this entry's audio; stays null until the audio part of showVocabulary runs
     * and is reset to null if that part throws.
     */
    String audioPath = null;

    /**
     * Uses the focus of the note field as the mode flag: when it is focused, leave edit mode and
     * show the saved note as plain text; otherwise show the field, the buttons and the keyboard.
     * The save button only changes visibility, because the text watcher already stores each edit.
     */
    private void toggleEditMode() {

        if (editText.isFocused()) {
            hideKeyboard();
            meaningText.setText(currentVoc.getNote());
            meaningText.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            editToggleIcon.setImageResource(R.drawable.ic_edit_white_24dp);
        } else {
            meaningText.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            showKeyboard(editText);
            saveButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            editText.requestFocus();
            editToggleIcon.setImageResource(R.drawable.ic_clear_black_24dp);
        }
    }

    /**
     * Removes at most one trailing newline so the last line of an example text isn't blank, e.g.
     * "word\n" becomes "word". Empty text and text without a final newline are returned unchanged.
     */
    private CharSequence trimTrailingNewline(Spanned source) {
        int length = source.length();

        if (length < 1 || source.charAt(length - 1) != '\n') {
            return source;
        }
        return source.subSequence(0, length - 1);
    }

    /**
     * Set clickListener for the list of {@link TextView}
     *
     * @param texts arrayList of {@link TextView}
     */
    private void setClickListeners(List<TextView> texts) {
        for (TextView text : texts) {
            ClickHelper.attach(text, this);
        }
    }

    /**
     * Requests one ad; only when it loads is a scroll view built and added to the ad container.
     * Load errors and view failures, including running out of memory, are ignored, so the page
     * simply stays without an ad.
     */
    private void loadNativeAd() {

        adsManager = new NativeAdsManager(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", 1);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                try {
                    adScrollView = new NativeAdScrollView(getActivity(), adsManager, NativeAdView.Type.HEIGHT_300);
                    LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.native_ad_container);
                    adLayout.addView(adScrollView);
                } catch (OutOfMemoryError | Exception e) {
                }

            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        adsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Builds the whole page in two guarded stages. The first stage draws the content and attaches
     * the listeners; a failure there is only logged, so the page can end up partly filled. The
     * second stage chooses the audio file and source and starts a silent prefetch.
     */
    private void showVocabulary() {
        final TextView wordText, mean;
        TextView example, phonetic;
        String phoneticHtml = "";
        final RelativeLayout ppLayout;
        LinearLayout examplesLayout;
        try {
            // Throws if position is outside the list; the catch below only logs it.
            currentVoc = vocList.get(position);
            favoriteButton = (ImageView) rootView.findViewById(R.id.btn_favorites);
            if (currentVoc.isLiked()) {
                favoriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                // A liked entry whose sync flag isn't 1 is sent again whenever the page opens
                // while online, so likes made offline are sent later.
                if (currentVoc.getSync() != 1 && appHelper.isOnline()) {
                   AppHelper.sendLike(getActivity(), currentVoc.getId(), 1, vocDatabase);
                }
            }
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the flipped like state first and then mirrors it in the entry and the
                    // list; the icon follows the value returned by the database call.
                    boolean liked = vocDatabase.setLiked(currentVoc.getId(), !currentVoc.isLiked());
                    currentVoc.setLiked(!currentVoc.isLiked());
                    vocList.set(position, currentVoc);
                    if (liked) {
                        favoriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                        if (currentVoc.getSync() != 1 && appHelper.isOnline()) {
                           AppHelper.sendLike(getActivity(), currentVoc.getId(), 1, vocDatabase);
                        }
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    }
                }
            });
            wordText = (TextView) rootView.findViewById(R.id.word);
            wordText.setText(Html.fromHtml(PrefsHelper.capitalizeFirst(currentVoc.getEn())));

            mean = (TextView) rootView.findViewById(R.id.mean);

            // Entries with isPro equal to 1 show a purchase prompt that opens the store app
            // instead of their meaning, and the learn button is hidden for them.
            if (currentVoc.getIsPro() == 1) {
                mean.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                mean.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openApp("com.welvotor.ieltsvocabulariespro");
                    }
                });
                rootView.findViewById(R.id.btn_learn).setVisibility(View.GONE);
            } else {
                mean.setText(Html.fromHtml(PrefsHelper.capitalizeFirst(vocList.get(position).getMean())));
                rootView.findViewById(R.id.btn_learn).setVisibility(View.VISIBLE);
            }

            ppLayout = (RelativeLayout) rootView.findViewById(R.id.play_menu);
            if (currentVoc.getPronunciation() != null && currentVoc.getPronunciation().length() > 1) {
                // A pronunciation of at least two characters is wrapped in slashes unless it
                // already has one, e.g. "ju:" becomes " /ju:/". The word type is then added in
                // small type, e.g. "(noun)", so the phonetic view is also filled when only a type
                // exists.
                if (currentVoc.getPronunciation().indexOf("/") == -1)
                    phoneticHtml = "<big><b> /" + currentVoc.getPronunciation() + "/</b></big>";
                else phoneticHtml = "<big><b>" + currentVoc.getPronunciation() + "</b></big>";
            }
            if (currentVoc.getType() != null && currentVoc.getType().length() > 0) {

                phoneticHtml += "<small>(" + currentVoc.getType() + ")</small> ";
            }

            // Collects each view whose words can be tapped for lookup; purchase prompts are left
            // out of it.
            List<TextView> list = new ArrayList<>();
            list.add(wordText);
            list.add(mean);
            // audio part
            audioButton = (ImageView) ppLayout.findViewById(R.id.audio_btn);
            ppLayout.setVisibility(View.VISIBLE);
            // Created here because both audio click handlers below and playAudio use this player.
            player = new MediaPlayer();

            if (!phoneticHtml.isEmpty()) {
                phonetic = (TextView) rootView.findViewById(R.id.phonetic);
                phonetic.setText(Html.fromHtml(phoneticHtml));
            }

            audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);

            // Entries with an audio name of more than three characters play their downloaded file.
            // Otherwise, while online, the first tap streams it from the remote source and later
            // taps only restart a player that isn't playing. Offline, a toast is shown.
            if (currentVoc.getAudio() != null && currentVoc.getAudio().length() > 3) {
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioButton.setImageResource(R.drawable.ic_pause_white_24dp);
                        if (new File(audioPath).exists()) playAudio(audioPath);
                        else if (appHelper.isOnline()) {
                            if (!downloading) {
                                downloading = true;
                                playAudio("http://api.audio-service.example/audio/ielts/" + currentVoc.getAudio());
                                playing = true;
                            } else if (appHelper.isOnline() && !playing) {
                                player.start();
                                playing = true;
                            }
                        } else {
                            appHelper.showToast("please connect to internet to listen to this audio!");
                        }
                    }
                });
            } else {
                // Entries without an audio name use the file saved under their id; if it isn't
                // there yet, MainActivity plays the word and a download is started.
                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioButton.setImageResource(R.drawable.ic_pause_white_24dp);
                        if (audioPath != null && new File(audioPath).exists()) playAudio(audioPath);
                        else playTtsOrDownload();
                    }
                });
            }

            // Clears the container before adding one inflated row per example sentence, in order,
            // using i as the index.
            ArrayList<Example> sentenceList = vocDatabase.getSentencesByVocabulary((int) currentVoc.getId());
            examplesLayout = (LinearLayout) rootView.findViewById(R.id.examples_layout);
            examplesLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            if (sentenceList.size() > 0) {
                listHint.setVisibility(View.VISIBLE);
                for (Example sentence : sentenceList) {
                    //prepare the example layout
                    final View exampleLayout = inflater.inflate(R.layout.example_entry, examplesLayout, false);
                    Spanned spanned = Html.fromHtml(sentence.getSentence());

                    example = (TextView) exampleLayout.findViewById(R.id.example);

                    // Entries with isPro equal to 1 get the purchase prompt in place of each
                    // sentence.
                    if (currentVoc.getIsPro() == 1) {
                        example.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                        example.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appHelper.openApp("com.welvotor.ieltsvocabulariespro");
                            }
                        });
                    } else {
                        example.setText(trimTrailingNewline(spanned));
                        list.add(example);
                    }
                    examplesLayout.addView(exampleLayout, i);
                    // display the other vocabularies sharing this example
                    final TextView relatedTitle = (TextView) exampleLayout.findViewById(R.id.relate_text);
                    // The list for a sentence includes the current entry, so a size above 1 means
                    // there is at least one other word; the current id is skipped when building
                    // the lines, e.g. three matches give two "Word: meaning" lines.
                    ArrayList<Vocabulary> vocs = vocDatabase.getVocabulariesBySentence(sentence.getId());
                    StringBuilder text = new StringBuilder();
                    final RelativeLayout relatedLayout = (RelativeLayout) exampleLayout.findViewById(R.id.direct_layout);
                    if (vocs.size() > 1) {
                        for (Vocabulary voc : vocs) {
                            if (voc.getId() == currentVoc.getId()) continue;
                            text.append("<b>" + PrefsHelper.capitalizeFirst(voc.getEn()) + "</b>");
                            text.append(": ");
                            text.append(voc.getMean());
                            text.append("<br>");
                        }
                        if (currentVoc.getIsPro() == 1) {
                            relatedTitle.setText(Html.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
                            relatedTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appHelper.openApp("com.welvotor.ieltsvocabulariespro");
                                }
                            });
                        } else {
                            relatedTitle.setText(Html.fromHtml(text.toString()));
                            list.add(relatedTitle);
                        }
                        // Tapping the related header shows or hides the related words.
                        relatedLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                relatedTitle.setVisibility(relatedTitle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                            }
                        });

                    } else {
                        // With no other word on this sentence, both the header and the text are
                        // hidden.
                        relatedTitle.setVisibility(View.GONE);
                        relatedLayout.setVisibility(View.GONE);
                    }
                    i++;


                }
            } else {
                listHint.setVisibility(View.INVISIBLE);
            }
            // Each collected view reports tapped words to this fragment through onWordSelected.
            setClickListeners(list);

            // notepad part
            editText.setText(currentVoc.getNote());
            // Moves the cursor to the end of a non-empty note.
            if (currentVoc.getNote() != null && currentVoc.getNote().length() > 0)
                editText.setSelection(currentVoc.getNote().length());
            meaningText.setText(currentVoc.getNote());

            // The watcher is attached after the stored note has been put into the field, so
            // loading the note doesn't write it back. After that, every keystroke, and the clear
            // button, saves the note to the entry and the database.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    currentVoc.setNote(editText.getText().toString());
                    vocDatabase.saveVocabularyNote(currentVoc.getId(), editText.getText().toString());
                }
            });

            editToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode();
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.getText().clear();
                }
            });

            // Only entries with status 3 get the edit button, which opens the add screen with this
            // entry's id and sets MainActivity's refresh flag.
            if (currentVoc.getStatus() == 3) {
                editLayout.setVisibility(View.VISIBLE);
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent addIntent = new Intent(getActivity(), addVocActivity.class);
                        addIntent.putExtra("vocId", (int) currentVoc.getId());
                        startActivity(addIntent);
                        MainActivity.needsRefresh = true;

                    }
                });
            }

            // Ads load only when ads are enabled and MainActivity's counter is a multiple of five,
            // e.g. 10 loads one and 11 doesn't.
            int nextId = ((MainActivity) getActivity()).nextId();
            if (appHelper.shouldShowAds() && nextId % 5 == 0) loadNativeAd();
        } catch (NullPointerException e) {
            Log.e("nullpoint exception", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        try{
            audioDir = AppHelper.getStoragePath(getActivity());
            // Entries with an audio name use that name both as the file name and at the end of the
            // remote path. The others use their id as "<id>.mp3" and a query built from the word,
            // with spaces as '+' and newlines as '.'.
            if (currentVoc.getAudio() != null && currentVoc.getAudio() != "" && currentVoc.getAudio().length() > 3) {
                audioPath = audioDir + "/" + currentVoc.getAudio();
                audioUrl = "http://api.audio-service.example/audio/ielts/" + currentVoc.getAudio();
            } else {
                audioUrl = "http://audio-service.example/get_audios.php?q=" + currentVoc.getEn().replace(' ', '+').replace('\n', '.');
                audioPath = audioDir + "/" + currentVoc.getId() + ".mp3";
            }
            // Prefetch only: the file is written to storage without playing it.
            downloadAudio(false);
        } catch(Exception e){
            // Null paths mark that no audio can be stored for this page.
            audioPath = null;
            audioDir = null;

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }
    /**
     * Returns without doing anything when there is no storage folder, when the device is offline
     * or when the file already exists. Otherwise it writes audioUrl to audioPath and, when play is
     * true, plays that path once the write finishes. Any exception clears both paths.
     */
    public void downloadAudio(final Boolean play) {
        try {
            audioDir = AppHelper.getStoragePath(getActivity());
            if (audioDir == null || !appHelper.isOnline() || (new File(audioPath)).exists()) return;
            Ion.with(getActivity()).load(audioUrl)
                    .write(new File(audioPath))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            // download done
                            if (play) playAudio(audioPath);
                        }
                    });
        } catch(Exception e){
            audioPath = null;
            audioDir = null;
        }
    }

    /**
     * Works only while some view has focus, because its window token is needed to hide the
     * keyboard.
     */
    public void hideKeyboard() {
        try {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch(Exception e) {}
    }

    /**
     * Opens the learning screen for the current entry and sets MainActivity's refresh flag to
     * false.
     */
    public void openLearnActivity() {
        Intent learnIntent = new Intent(getActivity(), LearnVocabularyActivity.class);
        learnIntent.putExtra("id", currentVoc.getId());
        startActivity(learnIntent);
        MainActivity.needsRefresh = false;
    }

    /**
     * The shared player is paused and reset only when a local file exists at audioPath; the new
     * source is then prepared in the background and started once it is ready.
     */
    public void playAudio(final String path) {
        try {
            if (audioPath != null && new File(audioPath).exists()) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                player.reset();
            }
            // Completion restores the play icon and clears playing so the next tap can start the
            // audio again.
            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                playing = false;

                            } catch (Exception e) {
                            }
                        }
                    });
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            //set up MediaPlayer
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();
                }
            });

            // Returning false makes MediaPlayer also call the completion listener, which restores
            // the icon and clears playing.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // reset, not release: the next tap plays with the same player
                    player.reset();
                    audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    Log.e("play media", " play media error" + path);

                    return false;
                }
            });

        } catch (IllegalArgumentException e) {
            audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            e.printStackTrace();
            Log.e("playmp3", " IllegalArgumentException " + e.toString());
        } catch (SecurityException e) {
            audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            Log.e("playmp3", " SecurityException " + e.toString());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            Log.e("playmp3", " IllegalStateException " + e.toString());
            if ((new File(audioPath)).exists()) {
                (new File(audioPath)).delete();
            }
            player.reset();
            e.printStackTrace();
        } catch (IOException e) {
            audioButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            Log.e("playmp3", " IOException " + e.toString());
            if ((new File(audioPath)).exists()) {
                (new File(audioPath)).delete();
            }
            player.reset();
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the fragment view is created; the database comes from MainActivity's
     * shared field and may be null.
     */
    public void setVocabularies(ArrayList<Vocabulary> list, int pos) {
        vocList = list;
        position = pos;
        vocDatabase = MainActivity.vocabularyStore;

    }

    /**
     * Focuses the view before asking for the keyboard, since the keyboard is shown for the focused
     * view.
     */
    public void showKeyboard(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            view.requestFocus();
            inputManager.showSoftInput(view, 0);
        } catch(Exception e) {}
    }
    /**
     * Hands the word and the audio button to MainActivity to play, then starts a silent download
     * so the next tap can use the local file.
     */
    public final void playTtsOrDownload() {
        ((MainActivity) getActivity()).playAudio(currentVoc.getEn(), audioButton);
        downloadAudio(false);
    }

    /**
     * Receives words tapped in the views registered by setClickListeners.
     */
    @Override
    public void onWordSelected(String text) {
        ((MainActivity)getActivity()).lookUpWord(text);
    }

    /**
     * Saves position minus one as the list position of the current category, e.g. position 7 in
     * category 3 stores 6 under "vocs_list_pos_3". The views are looked up before showVocabulary
     * runs, because it fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        appHelper = new AppHelper(getActivity());
        appHelper.saveInt("vocs_list_pos_" + appHelper.loadInt("cat_id"), position - 1);
        // Opens a private database only when none was handed over, and marks it so onDestroy
        // closes only that one.
        if (vocDatabase == null) {
            vocDatabase = new VocabDatabase(getActivity());
            vocDatabase.open();
            ownsDatabase = true;
        }

        rootView = inflater.inflate(R.layout.fragment_vocab, container, false);
        rootView.findViewById(R.id.btn_learn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLearnActivity();
            }
        });
        listHint = (TextView) rootView.findViewById(R.id.list_hint);
        meaningText = (TextView) rootView.findViewById(R.id.meanings_text);
        clearButton = (TextView) rootView.findViewById(R.id.clear_button);
        saveButton = (TextView) rootView.findViewById(R.id.save_button);
        editToggleIcon = (ImageView) rootView.findViewById(R.id.edit_icon);
        //insert notepad
        editText = (EditText) rootView.findViewById(R.id.voc_note);
        editToggleLayout = (RelativeLayout) rootView.findViewById(R.id.edit_toggle);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.edit_layout);

        showVocabulary();
        // voice recorder
        voiceRecorder = new PronunciationRecorder(getContext(), rootView.findViewById(R.id.voice_record_button), "record" + vocList.get(position).getId(), appHelper);
        return rootView;
    }

    /**
     * Releases the player and the recorder; a shared database is left open for its owner.
     */
    @Override
    public void onDestroy() {
        try {

            if (player != null) player.release();
            Log.v("stop", "stop voc");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        voiceRecorder.release();
        super.onDestroy();
        if (ownsDatabase) vocDatabase.close();
    }

}
