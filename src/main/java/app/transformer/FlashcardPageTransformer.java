package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the flashcards like cards: the leaving card rotates away around its vertical middle while
 * the coming one rotates in.
 */
public class FlashcardPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f - Math.abs(position));
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setRotationY(-30f * position);
    }
}
