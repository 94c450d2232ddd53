package app.dictionary;

import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.welvotor.dictionarylibrary.R;

import java.io.UnsupportedEncodingException;

import com.koushikdutta.async.future.FutureCallback;

import model.WordEntry;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

/**
 * Second step of the glosbe fallback. The fetched page is base64-encoded and posted as "html" to
 * the lookup URL, and HtmlResultCallback renders the reply.
 */
class GlosbeCallback implements FutureCallback<Response<String>> {

    final String word, lang;
    final WordEntry entry;
    final DictionaryPresenter presenter;

    GlosbeCallback(DictionaryPresenter presenter, String word, String lang, WordEntry entry) {
        this.presenter = presenter;
        this.word = word;
        this.lang = lang;
        this.entry = entry;
    }

    @Override
    public void onCompleted(Exception e, Response<String> response) {
        // A null reply, a reply whose page failed to arrive or any status other than 200 only
        // hides the loading indicator; nothing is shown.
        if(response != null && response.getResult() != null &&response.getHeaders().code() == 200) {
            byte[] data = new byte[0];
            try {
                // UTF-8 is always supported, so the catch never leaves data empty.
                data = response.getResult().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // the fetched page is sent to the lookup service for parsing
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            Ion.with(presenter.activity)
                    .load(presenter.lookupUrlBase+ Uri.encode(word.trim())+"&lang=" + lang)
                    .setBodyParameter("html", base64)
                    .asJsonObject().setCallback(new HtmlResultCallback(this));
        }else {
            presenter.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
        }
    }

}
