/*
 * Extends the common search result with a live program's freqs, audience count and keywords.
 * fromJson reads these after SearchInfo's eight base keys. The m-prefixed accessors are aliases
 * over the same fields, with the category id pair going to SearchInfo's integer category id.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramLiveSearchInfo extends SearchInfo {
    private String freqs;

    private int audienceCount;

    private String keyWords;

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // The base keys are parsed first, so a result missing any of them, or missing freqs,
        // audience_count or keywords, throws JSONException.
        super.fromJson(json);

        setFreqs(json.getString("freqs"));
        setAudienceCount(json.getInt("audience_count"));
        setKeyWords(json.getString("keywords"));
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public String getFreqs() {
        return freqs;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public int getmAudienceCount() {
        return audienceCount;
    }

    public int getmCategoryId() {
        return getCategoryId();
    }

    public String getmFreqs() {
        return freqs;
    }

    public String getmKeyWords() {
        return keyWords;
    }

    public void setAudienceCount(int audienceCount) {
        this.audienceCount = audienceCount;
    }

    public void setFreqs(String freqs) {
        this.freqs = freqs;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setmAudienceCount(int audienceCount) {
        this.audienceCount = audienceCount;
    }

    public void setmCategoryId(int mCategoryId) {
        setCategoryId(mCategoryId);
    }

    public void setmFreqs(String freqs) {
        this.freqs = freqs;
    }

    public void setmKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }
}
