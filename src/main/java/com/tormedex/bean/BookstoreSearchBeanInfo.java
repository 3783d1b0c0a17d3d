/*
 * Parses the search page reply into three lists: hot keywords, default keywords for the input box,
 * and hot books. parseJSON reads them all from the object parsePub returns. The keyword arrays
 * hold plain strings that BookstoreSearchKeyBean.list wraps, while hot books are built field by
 * field.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页（165 接口）的回复：热词、输入框的默认词、热门书
 */
public class BookstoreSearchBeanInfo extends BaseBean {

    /**
     * Null until parseJSON runs; each call then replaces both keyword lists, unlike searchHotList,
     * which is appended to.
     */
    private List<BookstoreSearchKeyBean> searchHotKeys;
    private List<BookstoreSearchKeyBean> searchDefaltKeyBeans;
    private List<SearchBookBeanInfo> searchHotList = new ArrayList<SearchBookBeanInfo>();

    public BookstoreSearchBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        // A missing array yields an empty list here, so after parsing neither keyword getter
        // returns null.
        searchHotKeys = BookstoreSearchKeyBean.list(pri.optJSONArray("hotKeys"));
        searchDefaltKeyBeans = BookstoreSearchKeyBean.list(pri.optJSONArray("defaultKeys"));
        JSONArray books = pri.optJSONArray("hotBooks");
        // Each hot book copies only name, author and id; optString turns absent keys into empty
        // strings.
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject o = books.optJSONObject(i);
            SearchBookBeanInfo b = new SearchBookBeanInfo();
            b.bookName = o.optString("bookName");
            b.author = o.optString("author");
            b.bookId = o.optString("bookId");
            searchHotList.add(b);
        }
        return this;
    }

    public List<BookstoreSearchKeyBean> getSearchHotKeys() {
        return searchHotKeys;
    }

    public List<BookstoreSearchKeyBean> getSearchDefaltKeyBeans() {
        return searchDefaltKeyBeans;
    }

    public List<SearchBookBeanInfo> getSearchHotList() {
        return searchHotList;
    }

    public static class BookstoreSearchKeyBean implements Serializable {
        private String tags;

        /**
         * Wraps each array element, read as a string, in its own key bean, in array order; a null
         * array gives an empty list.
         */
        static List<BookstoreSearchKeyBean> list(JSONArray arr) {
            List<BookstoreSearchKeyBean> list = new ArrayList<BookstoreSearchKeyBean>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                BookstoreSearchKeyBean k = new BookstoreSearchKeyBean();
                // optString(i) returns a non-string element in its string form and a missing one
                // as an empty string.
                k.tags = arr.optString(i);
                list.add(k);
            }
            return list;
        }

        public String getTags() {
            return tags;
        }

        /** 搜索框用 toString 取词 */
        @Override
        public String toString() {
            return tags;
        }
    }

    public static class SearchBookBeanInfo implements Serializable {
        private String bookName, author, bookId;

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getBookId() {
            return bookId;
        }
    }
}
