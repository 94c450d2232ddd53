package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the vocabulary screen tests share: idling, waiting for the server, finding what shows. */
final class VocabScreens {
    private VocabScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until the answer from the server has come (Ion calls back on the main looper). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The fragment in the screen's container. */
    static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static void click(MainActivity activity, int id) {
        shown(activity).getView().findViewById(id).performClick();
        idle();
    }

    static ListView wordList(MainActivity activity) {
        return (ListView) shown(activity).getView().findViewById(R.id.listView);
    }

    /** Taps the word at this index of the shown list and returns its flashcard page. */
    static VocabFragment openWord(MainActivity activity, int index) {
        wordList(activity).performItemClick(null, index, 0);
        idle();
        return page(activity);
    }

    /** The word page the flashcards show now. */
    static VocabFragment page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VocabFragment && ((VocabFragment) f).position == pager.getCurrentItem()
                    && ((VocabFragment) f).rootView.getParent() == pager) {
                return (VocabFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the app's own toast (AppHelper.showToast). */
    static String toastText() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }
}
