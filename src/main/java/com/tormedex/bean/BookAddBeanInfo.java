/*
 * Parses three lists of recommended books from the pri object, all filled by one generic helper.
 * The helper creates each entry from its class and copies id, name and cover. The three entry
 * classes share every field and differ only by type.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 读完一本书时的推荐（124 接口）：同作者、读过的人也在读、推荐
 */
public class BookAddBeanInfo extends BaseBean {

    public List<AuthorBookInfo> author = new ArrayList<AuthorBookInfo>();
    public List<PeopleBookInfo> people = new ArrayList<PeopleBookInfo>();
    public List<RecommendBookInfo> recommend = new ArrayList<RecommendBookInfo>();

    public BookAddBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        fill(pri.optJSONArray("author"), author, AuthorBookInfo.class);
        fill(pri.optJSONArray("people"), people, PeopleBookInfo.class);
        fill(pri.optJSONArray("recommend"), recommend, RecommendBookInfo.class);
        return this;
    }

    /**
     * Each type needs a public no-argument constructor for newInstance. Any failure, including a
     * null o when an element is not an object, is rethrown as IllegalStateException and stops the
     * parse.
     */
    private static <T extends RecommendBookInfo> void fill(JSONArray arr, List<T> list, Class<T> type) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            try {
                T b = type.newInstance();
                JSONObject o = arr.optJSONObject(i);
                b.bookid = o.optString("bookId");
                b.bookname = o.optString("bookName");
                b.coverwap = o.optString("coverWap");
                list.add(b);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 成功且至少有一本推荐 */
    public boolean isAvilable() {
        // For example, status "0" with 0 author, 2 people and 0 recommend entries is available,
        // while status "0" with all three lists empty is not.
        return publicBean != null && "0".equals(publicBean.getStatus())
                && author.size() + people.size() + recommend.size() > 0;
    }

    public static class RecommendBookInfo implements Serializable {
        public String bookid;
        public String bookname;
        public String coverwap;
    }

    public static class AuthorBookInfo extends RecommendBookInfo {
    }

    public static class PeopleBookInfo extends RecommendBookInfo {
    }
}
