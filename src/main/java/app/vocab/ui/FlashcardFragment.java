/*
 * Shows a word list as swipeable flashcards in a ViewPager, starting at a given index, with
 * previous and next buttons, a play/pause auto-advance, and a button that swaps in the settings
 * screen. The position field is the one cursor shared by the buttons, the auto-advance runnable
 * and the pager's page-change listener. Buttons change it and call setCurrentItem, and the
 * listener writes the selected page back, saves it as "voc_pos" in the "ielts" preferences and
 * rebuilds cardHtml. Auto-play reads "waiting_time" and stops at the end of the list when
 * "isRepeat" is false.
 */
package app.vocab.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.MyApp;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.AppHelper;

import java.util.ArrayList;
import java.util.Random;

import app.adapter.WordPagerAdapter;
import app.database.VocabDatabase;
import model.Vocabulary;
import app.transformer.FlashcardPageTransformer;

@SuppressLint("ValidFragment")
public class FlashcardFragment extends Fragment {

    ArrayList<Vocabulary> words;
    private ViewPager pager;
    private WordPagerAdapter adapter;
    VocabDatabase database;
    /**
     * Index of the card on screen; the pager listener, the buttons and auto-play all read and
     * write it.
     */
    int position ;
    /**
     * Overwritten in the constructor with the list size; it is both the counter's denominator and
     * the modulus showNext uses to wrap.
     */
    int wordCount = 1;
    TextView meaningView;
    SharedPreferences prefs;
    /**
     * True while the autoAdvance chain is scheduled; the play button uses it to choose between
     * start and stop.
     */
    Boolean isPlaying = false;
    private Handler handler;
    AppHelper helper;
    FragmentActivity hostActivity;
    View rootView;
    MyApp app;
    /**
     * Gap between auto-advance ticks; the play button recomputes it from "waiting_time" seconds,
     * so the default of 8 gives 8000.
     */
    private int delayMillis = 8000;
    /**
     * Text of the current card, rebuilt by buildCardHtml; showNext only logs it.
     */
    String cardHtml = "";

    /**
     * position is the index of the first card to show; the list is held as given and its size
     * becomes wordCount.
     */
    public FlashcardFragment(ArrayList<Vocabulary> wordList,int position){
        this.words = wordList;
        this.database = MainActivity.vocabularyStore;
        this.position = position;
        this.wordCount = wordList.size();
        handler = new Handler();
        helper = new AppHelper(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for interstitial ads on page change; onCreateView repeats the lookup if it is
        // still null.
        app = (MyApp)getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a FragmentActivity so onCreateView can hand its support fragment manager to the
        // pager adapter.
        hostActivity = (FragmentActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new AppHelper(getActivity());
        if(app == null){
            app= (MyApp)getActivity().getApplication();
        }
        rootView = inflater.inflate(R.layout.fragment_word_detail,container,false);
        ((TextView)rootView.findViewById(R.id.voc_count_text)).setText((position+1)+"/"+wordCount);
        pager = (ViewPager)rootView.findViewById(R.id.view_pager_main);
        adapter = new WordPagerAdapter(hostActivity.getSupportFragmentManager(),words);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);

        // The listener is added only below, so this initial jump to the start card does not save a
        // position or roll for an ad.
        pager.setCurrentItem(position);
        pager.setPageTransformer(true,new FlashcardPageTransformer());

        ((ImageView)rootView.findViewById(R.id.next_btn)).setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_navigate_next,
                33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));
        ((ImageView)rootView.findViewById(R.id.previous_btn)).setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_navigate_before,
                33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));

        ((ImageView)rootView.findViewById(R.id.machine_btn)).setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_settings,
                33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));

        ((ImageView)rootView.findViewById(R.id.play_button)).setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_play_circle_filled,
                33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                ((TextView)rootView.findViewById(R.id.voc_count_text)).setText((position+1)+"/"+wordCount);
                // The parameter shadows the field, so the qualified name is needed to store the
                // selected page.
                FlashcardFragment.this.position = position;
                // nextInt(100) gives 0 to 99, and values 0 to 24 pass, so about one page change in
                // four asks for an interstitial.
                if(app != null && new Random().nextInt(100) < 25 ){
                    app.showAdmobInterstitial(getActivity(),helper);
                }

                // Saves the page and rebuilds the card text; an exception here is dropped and the
                // page change still stands.
                try{
                    SharedPreferences pres = getActivity().getSharedPreferences("ielts",Context.MODE_PRIVATE);
                    SharedPreferences.Editor preEditor= pres.edit();
                    preEditor.putInt("voc_pos",FlashcardFragment.this.position);
                    preEditor.commit();
                buildCardHtml();
                }catch (Exception e){

                }
            }
        });


        meaningView = (TextView)rootView.findViewById(R.id.main_mean);
        prefs = getActivity().getSharedPreferences("ielts",Context.MODE_PRIVATE);

        rootView.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        rootView.findViewById(R.id.previous_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });


        rootView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every start so a value saved on the settings screen takes effect; 8
                // seconds when never set.
                int waitingSeconds = prefs.getInt("waiting_time",8);
                delayMillis = waitingSeconds * 1000;
                ImageView imageView = (ImageView)v;
                if(!isPlaying){
                    isPlaying = true;
                    imageView.setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_pause_circle_filled,
                            33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));
                    // step back so the first tick lands on the current card
                    position--;
                    // Runs the first tick at once, so with the step back above the current card is
                    // shown again and the next move comes after delayMillis; from card 0 the index
                    // goes to -1 and showNext brings it back to 0.
                    startAutoAdvance();
                }else{
                    imageView.setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_play_circle_filled,
                            33,getResources().getColor(R.color.dark_blue),getResources().getColor(R.color.white)));
                    stopAutoAdvance();
                    isPlaying = false;
                }

            }
        });

        rootView.findViewById(R.id.machine_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word list and current index go to the settings screen, which passes them to
                // a new flashcard screen on save.
                SettingsFragment settingsFragment = new SettingsFragment(words,position);
                SharedPreferences.Editor prefEdittor = prefs.edit();
                // Stored as "voc_pos" just as a page change would, so the current card is on
                // record before this screen is replaced.
                prefEdittor.putInt("voc_pos",position);
                prefEdittor.commit();
                getFragmentManager().beginTransaction().replace(R.id.frame_container,settingsFragment).commit();
            }
        });

        // Builds the text for the start card, since the listener did not run for the initial
        // setCurrentItem.
        buildCardHtml();

        return rootView;
    }

    /**
     * Builds "en<br>/pronunciation/(type)<br><b>Mean:</b> meaning" for the card at position;
     * pronunciation and type are left out when null or empty, and the meaning is parsed from HTML
     * to plain text first. A word with no pronunciation and type "n" gives
     * "en<br>(n)<br><b>Mean:</b> …".
     */
    private void buildCardHtml(){
        String meanStr =  Html.fromHtml(words.get(position).getMean()).toString();
        cardHtml = words.get(position).getEn() + "<br>";
        if(words.get(position).getPronunciation() != null && words.get(position).getPronunciation().length() > 0)
            cardHtml += "/"+ words.get(position).getPronunciation()+ "/";
        if(words.get(position).getType() != null && words.get(position).getType().length() > 0)
            cardHtml += "(" + words.get(position).getType() + ")";
        cardHtml += "<br><b>Mean:</b> " + meanStr;
    }

    private void showNext() {
        // With 10 words, a move from index 9 gives 10, which meets the end check below and then
        // wraps.
        position++;
        // At the end of the list with repeat off, auto-play is cancelled; the index still wraps to
        // the first card below.
        if(position == wordCount && !prefs.getBoolean("isRepeat",true)){
            stopAutoAdvance();
        }

        // Keeps the index inside the list: 10 % 10 is 0.
        position = position % wordCount;

        // Triggers onPageSelected, which saves the new index and rebuilds the card text.
        pager.setCurrentItem(position);
        Log.v("current",cardHtml);

    }

    private void showPrevious() {
        // Going back from index 0 gives -1, which wraps to the last index.
        position--;
        if(position <0){
            position = words.size() - 1;
        }

        pager.setCurrentItem(position);

    }



    @Override
    public void onDestroyView() {
        // Auto-play ends with the view, e.g. when the settings screen replaces this one.
        handler.removeCallbacks(autoAdvance);
        super.onDestroyView();
    }

    /**
     * Self-repeating tick: each run schedules the next one before advancing.
     */
    Runnable autoAdvance = new Runnable() {
         @Override
        public void run() {
         // Posting first matters: if showNext then reaches the end with repeat off,
         // stopAutoAdvance removes this just-posted callback and the chain ends, whereas posting
         // afterwards would restart it.
         handler.postDelayed(FlashcardFragment.this.autoAdvance,delayMillis);
             showNext();

        }
    };

    /**
     * Runs the first tick right away on the caller's thread rather than after a delay.
     */
    void startAutoAdvance(){
        autoAdvance.run();
    }

    /**
     * Cancels any pending tick, restores the play icon and clears isPlaying; called by the pause
     * button and by showNext at the end of a non-repeating run.
     */
    void stopAutoAdvance(){
        ((ImageView)rootView.findViewById(R.id.play_button)).setImageDrawable(helper.createButtonDrawable(GoogleMaterial.Icon.gmd_play_circle_filled, 33, getResources().getColor(R.color.dark_blue), getResources().getColor(R.color.white)));
        handler.removeCallbacks(autoAdvance);
        isPlaying = false;
    }


}
