/*
 * Parses a search reply into three book lists (the matched page, recommendations when nothing
 * matched, and books sharing a label) plus an optional topic. All three lists come from one
 * builder, SearchBookBean.list, so each entry carries the same six string fields. The topic is
 * built only when the reply has a "specialTopic" object, and parseJSON returns this for chaining.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索（168 接口）的回复：命中的书（一页）、没有命中时的推荐、标签相同的书、专题
 */
public class BookstoreSearchResultBeanInfo extends BaseBean {

    /**
     * All three lists are reassigned on every parseJSON call, so a second parse replaces rather
     * than appends; each is non-null once parsing has run.
     */
    private List<SearchBookBean> searchBookBeans;
    private List<SearchBookBean> recomList;
    private List<SearchBookBean> labelList;
    /**
     * Stays null when the reply has no topic object, so callers must check it before use.
     */
    private SpecialTopic specialTopic;

    public BookstoreSearchResultBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        searchBookBeans = SearchBookBean.list(pri.optJSONArray("books"));
        recomList = SearchBookBean.list(pri.optJSONArray("recommend"));
        labelList = SearchBookBean.list(pri.optJSONArray("labels"));
        JSONObject topic = pri.optJSONObject("specialTopic");
        // optJSONObject returns null for a missing or non-object value, which skips the topic
        // entirely.
        if (topic != null) {
            specialTopic = new SpecialTopic();
            specialTopic.webLink = topic.optString("webLink");
            specialTopic.tagUrl = topic.optString("tagUrl");
            specialTopic.coverWap = topic.optString("coverWap");
        }
        return this;
    }

    public List<SearchBookBean> getSearchBookBeans() {
        return searchBookBeans;
    }

    public List<SearchBookBean> getRecomList() {
        return recomList;
    }

    public List<SearchBookBean> getLabelList() {
        return labelList;
    }

    public SpecialTopic getSpecialTopic() {
        return specialTopic;
    }

    public static class SearchBookBean implements Serializable {
        private String bookName, author, introduction, coverWap, status, bookId;

        /**
         * Builds one bean per array entry, keeping array order; a missing array gives an empty
         * list, and absent keys become empty strings through optString.
         */
        static List<SearchBookBean> list(JSONArray arr) {
            List<SearchBookBean> list = new ArrayList<SearchBookBean>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                SearchBookBean b = new SearchBookBean();
                b.bookName = o.optString("bookName");
                b.author = o.optString("author");
                b.introduction = o.optString("introduction");
                b.coverWap = o.optString("coverWap");
                b.status = o.optString("status");
                b.bookId = o.optString("bookId");
                list.add(b);
            }
            return list;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getCoverWap() {
            return coverWap;
        }

        /** 书的状态："1" 完本，"2" 连载，"4" 限免 */
        public String getStatus() {
            return status;
        }

        public String getBookId() {
            return bookId;
        }
    }

    public static class SpecialTopic implements Serializable {
        private String webLink, tagUrl, coverWap;

        public String getWebLink() {
            return webLink;
        }

        public String getTagUrl() {
            return tagUrl;
        }

        public String getCoverWap() {
            return coverWap;
        }
    }
}
