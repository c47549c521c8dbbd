/*
 * A saved search keyword. Its update time is stamped with the current millis at construction, and
 * its identity joins the fixed type and the keyword.
 */
package fm.qingting.sdk.model.v6;

public class SearchHistoryInfo extends BaseInfo {

    private String keyword;

    public SearchHistoryInfo() {
        super.setUpdateTime(System.currentTimeMillis());
    }

    @Override
    public String getIdentity() {
        // For example, the keyword "jazz" gives "search_history+jazz".
        return getType() + "+" + getKeyword();
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public String getType() {
        return "search_history";
    }

    @Override
    public String getUplevelType() {
        return "";
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }
}
