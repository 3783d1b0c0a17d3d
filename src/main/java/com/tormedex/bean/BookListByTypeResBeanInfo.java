/*
 * Turns a category or ranking book-list reply into a list of books. parseJSON walks the "books"
 * array of the object parsePub returns, lets each entry fill itself through the inherited read
 * method, and returns this for chaining.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分类、榜单或免费/单本/连载取书（172 接口）的回复
 */
public class BookListByTypeResBeanInfo extends BaseBean {

    /**
     * Appended to on every parseJSON call, so a second parse into one instance adds its books
     * after the first reply's.
     */
    private List<BookListByTypeResBean> bookList = new ArrayList<BookListByTypeResBean>();

    public BookListByTypeResBeanInfo parseJSON(JSONObject root) {
        JSONArray books = parsePub(root).optJSONArray("books");
        // A missing "books" array leaves the list empty rather than failing.
        for (int i = 0; books != null && i < books.length(); i++) {
            bookList.add((BookListByTypeResBean) new BookListByTypeResBean().read(books.optJSONObject(i)));
        }
        return this;
    }

    public List<BookListByTypeResBean> getBookList() {
        return bookList;
    }

    /** 分类里的一本书：与专题版块里的书字段相同 */
    public static class BookListByTypeResBean extends BookInfoBySpecialBlock {
    }
}
