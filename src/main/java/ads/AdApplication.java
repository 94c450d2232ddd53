package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdSize;

/**
 * Base of the application object for the ads. The app object gives the banner size for an
 * activity.
 */
public abstract class AdApplication extends Application {

    public abstract AdSize getAdSize(Activity activity);

    /** Converts density-independent pixels to pixels of the context's display. */
    public int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
