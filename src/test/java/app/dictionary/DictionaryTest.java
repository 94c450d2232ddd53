package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.R;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import model.WordEntry;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    AppCompatActivity activity;
    VocabularyDao dao;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dao = new DaoMaster(activity).newSession().getVocabularyDao();
    }

    void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void offlineWithNothingStoredShowsTheToast() {
        offline();
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        idle();
        assertEquals("Please check your internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(presenter.dialog.isShowing());
    }

    @Test
    public void storedWordShowsWithoutNetworkAndSpinnerStoresLanguage() {
        WordEntry entry = new WordEntry(null, "apple",
                "[{\"phrase\":{\"text\":\"quả táo\",\"language\":\"vi\"},\"meanings\":[{\"text\":\"a round fruit\",\"language\":\"en\"}]}]",
                "[{\"first\":\"She ate an apple.\",\"second\":\"Cô ấy ăn một quả táo.\"}]",
                "/ˈæp.əl/", "https://audio.example/uk.mp3", "/ˈæp.əl/", "https://audio.example/us.mp3", true, null);
        dao.insert(entry);
        offline();
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        idle();
        assertTrue(presenter.dialog.isShowing());
        LinearLayout meaning = presenter.dialog.findViewById(R.id.meaning);
        assertEquals(1, meaning.getChildCount());
        assertEquals("/ˈæp.əl/", ((TextView) presenter.dialog.findViewById(R.id.pronUs)).getText().toString());
        assertEquals(View.VISIBLE, presenter.dialog.findViewById(R.id.pronUkWrapper).getVisibility());
        LinearLayout examples = presenter.dialog.findViewById(R.id.examples);
        assertEquals(2, examples.getChildCount());

        Spinner spinner = presenter.dialog.findViewById(R.id.chooseLanguage);
        spinner.setSelection(2);
        idle();
        AppPreferences preferences = new AppPreferences(activity);
        assertEquals("fr", preferences.getString("lang"));
        assertEquals(2, preferences.getInt("langPos", -1));
    }

    @Test
    public void saveAndUnsaveInOneDialog() {
        dao.insert(new WordEntry(null, "apple", "[]", "[]", "", "", "", "", true, null));
        offline();
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        idle();
        View save = presenter.dialog.findViewById(R.id.save);
        save.performClick();
        assertEquals(0, dao.count());
        save.performClick();
        assertEquals(1, dao.count());
        assertTrue(dao.loadAll().get(0).isFavorite());
        // A second click on the word just saved unsaves it again.
        save.performClick();
        assertEquals(0, dao.count());
    }

    @Test
    public void clickHelperHandsTheTappedWord() {
        final StringBuilder tapped = new StringBuilder();
        TextView text = new TextView(activity);
        text.setText("Look it up, please.");
        ClickHelper.attach(text, new MessageListener() {
            @Override
            public void onWordSelected(String word) {
                tapped.append(word).append('|');
            }
        });
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, spans.length);
        spans[2].onClick(text);
        spans[3].onClick(text);
        assertEquals("up|please|", tapped.toString());
    }

    @Test
    public void savedWordsListLooksUpTheTappedWord() {
        String meaning = "[{\"meanings\":[{\"text\":\"to leave for ever\",\"language\":\"en\"}]}]";
        dao.insert(new WordEntry(null, "abandon", meaning, "[]", "", "", "", "", true, null));
        dao.insert(new WordEntry(null, "pollution", meaning, "[]", "", "", "", "", true, null));
        ListVocDicActivity list = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listVoc);
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("pollution", ((TextView) dialog.findViewById(R.id.word)).getText().toString());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildCount());
        // Unsaving in the dialog takes the word off the list once the dialog closes.
        dialog.findViewById(R.id.save).performClick();
        dialog.dismiss();
        idle();
        assertEquals(1, listView.getAdapter().getCount());
    }
}
