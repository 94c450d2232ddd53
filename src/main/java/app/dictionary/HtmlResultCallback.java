/*
 * Handles the lookup service's answer to a posted dictionary page, the last step of the fallback
 * after an empty direct lookup. An "ok" answer with senses or examples is rendered through the
 * presenter, as in lookUpWord, and a stored entry is updated with the new meaning, examples and
 * pronunciations. A non-"ok" answer shows the not-found view. Every path ends by hiding the
 * loading indicator.
 */
package app.dictionary;

import android.util.Log;
import android.view.View;

import com.welvotor.dictionarylibrary.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.koushikdutta.async.future.FutureCallback;

class HtmlResultCallback implements FutureCallback<JsonObject> {
    /**
     * Gives access to the presenter, the word's stored entry, and the original word and language.
     */
    final GlosbeCallback glosbeCallback;

    HtmlResultCallback(GlosbeCallback glosbeCallback) {
        this.glosbeCallback = glosbeCallback;
    }

    @Override
    public void onCompleted(Exception e, JsonObject jsonObject) {
        try{
            glosbeCallback.presenter.hideKeyboard();
            // A null object, from a failed request, skips both branches and only hides the
            // indicator.
            if (jsonObject != null && jsonObject.get("result").getAsString().equals("ok")) {
                JsonArray sences = jsonObject.getAsJsonArray("tuc");
                JsonArray examples = jsonObject.getAsJsonArray("examples");
                // Neither senses nor examples means nothing is shown. This return inside the try
                // skips the hiding below, so loadingDic is hidden here.
                if((sences == null || sences.isJsonNull() || sences.size() <= 0) && (examples == null || examples.isJsonNull() || examples.size() <= 0)){
                    glosbeCallback.presenter.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                    return;
                }

                glosbeCallback.presenter.saveIcon.setVisibility(View.VISIBLE);
                // Rendering comes before the entry update because showResults fills meaningText
                // and examplesText, which are then copied.
                glosbeCallback.presenter.showResults(sences, examples);

                if(glosbeCallback.entry != null) {
                    glosbeCallback.entry.setMeaning(glosbeCallback.presenter.meaningText);
                    glosbeCallback.entry.setExamples(glosbeCallback.presenter.examplesText);
                    glosbeCallback.presenter.vocabularyDao.update(glosbeCallback.entry);
                }

                // Pronunciations follow the same rule as the direct lookup: present only when the
                // text is non-empty, and wrapped in slashes.
                if(jsonObject.get("en_us_pro") != null && !jsonObject.get("en_us_pro").isJsonNull() && jsonObject.get("en_us_pro").getAsString().length() > 0){
                    glosbeCallback.presenter.pronUs = "/"+jsonObject.get("en_us_pro").getAsString()+"/";
                    glosbeCallback.presenter.pronUsAudio = jsonObject.get("en_us_audio").getAsString();
                    if(glosbeCallback.entry != null) {
                        glosbeCallback.entry.setPronUs(glosbeCallback.presenter.pronUs);
                        glosbeCallback.entry.setPronUsAudio(glosbeCallback.presenter.pronUsAudio);
                        glosbeCallback.presenter.vocabularyDao.update(glosbeCallback.entry);
                    }
                    glosbeCallback.presenter.showUsPronunciation();
                }
                if(jsonObject.get("en_uk_pro") != null && !jsonObject.get("en_uk_pro").isJsonNull() && jsonObject.get("en_uk_pro").getAsString().length() > 0){
                    glosbeCallback.presenter.pronUk = "/"+jsonObject.get("en_uk_pro").getAsString()+"/";
                    glosbeCallback.presenter.pronUkAudio = jsonObject.get("en_uk_audio").getAsString();
                    if(glosbeCallback.entry != null) {
                        glosbeCallback.entry.setPronUk(glosbeCallback.presenter.pronUk);
                        glosbeCallback.entry.setPronUkAudio(glosbeCallback.presenter.pronUkAudio);
                        glosbeCallback.presenter.vocabularyDao.update(glosbeCallback.entry);
                    }

                    glosbeCallback.presenter.showUkPronunciation();
                }

            }else if (jsonObject != null) {
                // Neither the lookup service nor the page knows the word.
                glosbeCallback.presenter.dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
            }

        }catch (Exception ex){
            // The exception is logged and the indicator is still hidden below.
            Log.v("error", ex.getMessage());
        }
        // Reached after a success, a non-"ok" reply or a logged exception; the empty-result
        // return above hides it itself.
        glosbeCallback.presenter.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
    }
}
