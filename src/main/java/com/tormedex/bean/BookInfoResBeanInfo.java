/*
 * Parses one reply into a chapter list, a comment list and, when a book object is present, a book
 * bean that joins the book's details to the same chapter list. After parseJSON, chapters and
 * comments are never null even when their arrays are absent, while the book bean stays null
 * without a book object. Each nested class has a small factory that reads its fields from JSON.
 * The comment list can end with an extra load-more entry, controlled by the commentMore flag.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情（157 接口）与章节目录（110 接口）的回复：书的信息与章节
 */
public class BookInfoResBeanInfo extends BaseBean {

    /**
     * Null until parseJSON finds a book object.
     */
    private BookInfoResBean bookInfoBean;
    private List<ChapterInfo> chapterInfoList;
    private List<CommentInfoBean> commentList;

    public BookInfoResBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        // Parsed before the book so the book bean can share this same list instance.
        chapterInfoList = ChapterInfo.list(pri.optJSONArray("chapters"));
        // commentMore is false when absent, so then no load-more entry is added.
        commentList = CommentInfoBean.list(pri.optJSONArray("comments"), pri.optBoolean("commentMore"));
        JSONObject book = pri.optJSONObject("book");
        if (book != null) {
            bookInfoBean = new BookInfoResBean();
            bookInfoBean.detail = BookDetailInfoResBean.from(book);
            // Same list object as chapterInfoList, so a change made through one is seen through
            // the other.
            bookInfoBean.chapters = chapterInfoList;
        }
        return this;
    }

    /** 回复里的章节（110 接口只有章节） */
    public List<ChapterInfo> getChapterInfoList() {
        return chapterInfoList;
    }

    public BookInfoResBean getBookInfoBean() {
        return bookInfoBean;
    }

    /** 书评（173 接口）：一页书评，后面还有时末尾是一个“查看更多”项 */
    public List<CommentInfoBean> getCommentList() {
        return commentList;
    }

    /**
     * Pairs a book's details with its chapters; only parseJSON builds one.
     */
    public static class BookInfoResBean implements Serializable {
        private BookDetailInfoResBean detail;
        private List<ChapterInfo> chapters;

        public BookDetailInfoResBean getBookDetailInfoResBean() {
            return detail;
        }

        public List<ChapterInfo> getBookChapterBeanList() {
            return chapters;
        }
    }

    public static class BookDetailInfoResBean implements Serializable {
        private String bookId, bookName, author, coverWap, status, price, introduction;
        /**
         * optInt gives 0 when marketStatus is missing or not a number.
         */
        private int marketStatus;

        /**
         * Missing string keys become empty strings.
         */
        static BookDetailInfoResBean from(JSONObject o) {
            BookDetailInfoResBean b = new BookDetailInfoResBean();
            b.bookId = o.optString("bookId");
            b.bookName = o.optString("bookName");
            b.author = o.optString("author");
            b.coverWap = o.optString("coverWap");
            b.status = o.optString("status");
            b.price = o.optString("price");
            b.marketStatus = o.optInt("marketStatus");
            b.introduction = o.optString("introduction");
            return b;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getCoverWap() {
            return coverWap;
        }

        /** "1" 完本，"2" 连载，"4" 限免 */
        public String getStatus() {
            return status;
        }

        public String getPrice() {
            return price;
        }

        public int getMarketStatus() {
            return marketStatus;
        }

        public String getIntroduction() {
            return introduction;
        }
    }

    public static class ChapterInfo implements Serializable {
        private String chapterId, chapterName, isCharge, url, payUrl;
        /**
         * Stays false for every entry built by list.
         */
        private boolean loadMore;

        static List<ChapterInfo> list(JSONArray arr) {
            List<ChapterInfo> list = new ArrayList<ChapterInfo>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                // Each element must be a JSON object, since optJSONObject returns null for
                // anything else and the fields below are read from it.
                JSONObject o = arr.optJSONObject(i);
                ChapterInfo c = new ChapterInfo();
                c.chapterId = o.optString("chapterId");
                c.chapterName = o.optString("chapterName");
                c.isCharge = o.optString("isCharge");
                c.url = o.optString("url");
                c.payUrl = o.optString("payUrl");
                list.add(c);
            }
            return list;
        }

        /** 列表末尾“加载更多”的那一项 */
        public boolean isLoadMore() {
            return loadMore;
        }

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        /** "0" 免费，"1" 收费 */
        public String getIsCharge() {
            return isCharge;
        }

        public String getUrl() {
            return url;
        }

        public String getPayUrl() {
            return payUrl;
        }
    }

    public static class CommentInfoBean implements Serializable {
        private String person, bookComment;
        private boolean loadMore;

        /**
         * Builds one bean per comment and then, when more is true, appends one bean with loadMore
         * set and no text; for example, 10 comments with more give 11 entries, the last one being
         * the load-more row.
         */
        static List<CommentInfoBean> list(JSONArray arr, boolean more) {
            List<CommentInfoBean> list = new ArrayList<CommentInfoBean>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                CommentInfoBean c = new CommentInfoBean();
                c.person = arr.optJSONObject(i).optString("person");
                c.bookComment = arr.optJSONObject(i).optString("bookComment");
                list.add(c);
            }
            if (more) {
                CommentInfoBean c = new CommentInfoBean();
                c.loadMore = true;
                list.add(c);
            }
            return list;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        public String getPerson() {
            return person;
        }

        public String getBookComment() {
            return bookComment;
        }
    }
}
