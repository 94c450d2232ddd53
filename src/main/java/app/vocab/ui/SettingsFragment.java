/*
 * Edits the flashcard auto-play settings kept in the "ielts" preferences: "isRepeat" from a toggle
 * and "waiting_time" in seconds from a text field. Both are shown with the defaults true and 8,
 * which match what the flashcard screen reads. The word list and card index it receives are used
 * only to build a new FlashcardFragment on save. That fragment replaces this screen in the frame
 * container, so the user returns to the same card.
 */
package app.vocab.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.peltenor.ieltspreparation.R;

import java.util.ArrayList;

import model.Vocabulary;

@SuppressLint("ValidFragment")
public class SettingsFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public ArrayList<Vocabulary> words;
    int position;
    ToggleButton repeatToggle;
    int offset;
    EditText waitingTimeInput;

    /**
     * Holds the list and index only to hand them back to the flashcard screen.
     */
    public SettingsFragment(ArrayList<Vocabulary> wordList, int position){
        this.words = wordList;
        this.position = position;
        this.offset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings,container,false);
        prefs = getActivity().getSharedPreferences("ielts",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Boolean isRepeat = prefs.getBoolean("isRepeat",true);
        repeatToggle = (ToggleButton)rootView.findViewById(R.id.loopToggle);
        repeatToggle.setChecked(isRepeat);
        waitingTimeInput = (EditText)rootView.findViewById(R.id.postion_input_text);
        Integer waitingTime = prefs.getInt("waiting_time",8);
        waitingTimeInput.setText(waitingTime.toString());
        // Puts the cursor after the shown number so typing adds to it.
        waitingTimeInput.setSelection(waitingTimeInput.getText().length());


        Button saveBtn  = (Button)rootView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is committed first, so it is stored even when the time below fails to
                // parse.
                prefsEditor.putBoolean("isRepeat",repeatToggle.isChecked());
                prefsEditor.commit();
                try {
                    // An entry of "12" is stored as 12 and later becomes a 12000 ms auto-play
                    // delay.
                    prefsEditor.putInt("waiting_time",Integer.parseInt(waitingTimeInput.getText().toString()));
                } catch (NumberFormatException e) {
                    // An empty or non-numeric time is not saved, and the screen stays open.
                    waitingTimeInput.setError("Please enter the waiting time in seconds!");
                    return;
                }
                prefsEditor.commit();
                FlashcardFragment fragment = new FlashcardFragment(words,position);
                getFragmentManager().beginTransaction().replace(R.id.frame_container,fragment).commit();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(waitingTimeInput.getWindowToken(),0);
        }catch (Exception ex){

        }
    }
}
