/*
 * Parses the monthly subscription reply into a raw list of categories, each holding its bags in
 * listLeft. For each bag, parseJSON joins the names of the bag's books into one string and takes
 * the first book's id as the bag's bookId. Missing arrays at any level leave the matching list or
 * string empty.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包月（164 接口）的回复：各个分组里的包月包。
 * 分组既是 MonthlyPayCategory 又是 ListBean，包月包既是 MonthlyBookBag 又是 Book（点选时打开包里的第一本书）。
 */
public class MonthlyPayBean extends BaseBean {

    /**
     * Raw list holding MonthlyPayCategory entries; appended to on every parse.
     */
    public List list = new ArrayList();

    public MonthlyPayBean parseJSON(JSONObject root) {
        JSONArray supers = parsePub(root).optJSONArray("supers");
        for (int i = 0; supers != null && i < supers.length(); i++) {
            JSONObject s = supers.optJSONObject(i);
            MonthlyPayCategory c = new MonthlyPayCategory();
            c.superName = s.optString("superName");
            JSONArray bags = s.optJSONArray("bags");
            for (int j = 0; bags != null && j < bags.length(); j++) {
                JSONObject o = bags.optJSONObject(j);
                MonthlyBookBag bag = new MonthlyBookBag();
                bag.name = o.optString("name");
                bag.imgShow = o.optString("imgShow");
                // countBook is taken from the reply as given, not counted from the books array.
                bag.countBook = o.optString("countBook");
                JSONArray books = o.optJSONArray("books");
                StringBuilder names = new StringBuilder();
                for (int k = 0; books != null && k < books.length(); k++) {
                    // The separator goes before every name except the first: books A, B and C give
                    // "A、B、C".
                    names.append(k == 0 ? "" : "、").append(books.optJSONObject(k).optString("bookName"));
                }
                bag.recommendBooks = names.toString();
                // An absent or empty books array gives an empty id, leaving no book to open for
                // that bag.
                bag.bookId = books != null && books.length() > 0 ? books.optJSONObject(0).optString("bookId") : "";
                c.listLeft.add(bag);
            }
            list.add(c);
        }
        return this;
    }

    public static class ListBean implements Serializable {
        /**
         * Typed as Book, so a category can hold bags through their shared base type.
         */
        public List<Book> listLeft = new ArrayList<Book>();
    }

    public static class Book implements Serializable {
        public String bookId;
    }

    public static class MonthlyPayCategory extends ListBean {
        private String superName;

        public String getSuperName() {
            return superName;
        }

        /**
         * Returns listLeft under a raw type; its entries are MonthlyBookBag objects when parseJSON
         * built them.
         */
        public List getSubList() {
            return listLeft;
        }
    }

    public static class MonthlyBookBag extends Book {
        private String name, imgShow, recommendBooks, countBook;

        public String getName() {
            return name;
        }

        public String getImgShow() {
            return imgShow;
        }

        /** 包里的书名 */
        public String getRecommendBooks() {
            return recommendBooks;
        }

        public String getCountBook() {
            return countBook;
        }
    }
}
