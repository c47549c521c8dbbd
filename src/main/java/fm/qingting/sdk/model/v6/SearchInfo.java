/*
 * Abstract base for search results. fromJson reads id, title, rank, category name and id, cover,
 * type and score, and subclasses call it before reading their own keys. The rest is plain storage,
 * and toString prints all eight fields.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchInfo {

    private int id;

    private String title;

    private int rank;

    private String categoryName;

    /**
     * An integer here, while ProgramInfo keeps its category id as a string.
     */
    private int categoryId;

    private String cover;

    private String type;

    /**
     * Kept as the string from the score key, not as a number.
     */
    private String score;

    public void fromJson(JSONObject json) throws JSONException {
        // All eight keys are required and read in this order. A missing key or a value of the
        // wrong kind throws JSONException and leaves the fields before it set.
        setId(json.getInt("id"));
        setTitle(json.getString("title"));
        setRank(json.getInt("rank"));
        setCategoryName(json.getString("category_name"));
        setCategoryId(json.getInt("category_id"));
        setCover(json.getString("cover"));
        setType(json.getString("type"));
        setScore(json.getString("score"));
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SearchInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", rank=" + rank +
                ", categoryName='" + categoryName + '\'' +
                ", categoryId=" + categoryId +
                ", cover='" + cover + '\'' +
                ", type='" + type + '\'' +
                ", score='" + score + '\'' +
                '}';
    }
}
