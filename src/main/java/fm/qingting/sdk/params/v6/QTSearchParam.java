/*
 * Pairs a search keyword with a content type for a search request. SearchType maps each constant
 * to the string sent in the query. toArgs emits the keyword, then that string. The type defaults
 * to ALL and the keyword to an empty string.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;

/**
 * @description 搜索参数
 */

public class QTSearchParam extends QTBaseParam {

    /**
     * 内容类型参数值
     */
    public enum SearchType {

        /**
         * Each constant carries its query value, which toString returns instead of the constant
         * name.
         */
        ALL("all"), CHANNEL_ONDEMAND("channel_ondemand"), PROGRAM_ONDEMAND("program_ondemand"), CHANNEL_LIVE("channel_live"), PROGRAM_LIVE("program_live"), PROGRAM_TEMP("program_temp");

        private String value;

        private SearchType(String string) {
            value = string;
        }

        @Override
        public String toString() {
            // Returns the lower-case value, e.g. "program_ondemand", and not the enum name.
            return value;
        }
    }

    /**
     * 搜索关键词
     */
    private String keyWord = "";

    /**
     * 搜索类型
     */
    private SearchType type = SearchType.ALL;

    public QTSearchParam() {

    }

    public String getKeyWord() {
        return this.keyWord;
    }

    public SearchType getType() {
        return type;
    }

    public String getTypeString() {
        // Calls toString on the stored type, so a type set to null throws NullPointerException
        // here and in toArgs.
        return type.toString();
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setType(SearchType type) {
        this.type = type;
    }

    /**
     * 转换为查询参数
     */
    @Override
    public String[] toArgs() {
        // The keyword comes first and the type second; "news" with CHANNEL_LIVE gives {"news",
        // "channel_live"}.
        return new String[]{getKeyWord(), getTypeString()};
    }

    @Override
    public String toString() {
        return "[keyWord:" + keyWord + ",SearchType" + type.toString() + "," + super.toString() + "]";
    }

}
