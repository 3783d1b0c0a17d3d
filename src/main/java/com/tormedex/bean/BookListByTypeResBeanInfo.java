package com.tormedex.bean;

/**
 * 按分类取书的回复
 */
public class BookListByTypeResBeanInfo {

    /** 分类里的一本书：与专题版块里的书字段相同 */
    public static class BookListByTypeResBean extends BookInfoBySpecialBlock {
    }
}
