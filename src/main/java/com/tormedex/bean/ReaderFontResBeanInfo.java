/*
 * Parses a font-list reply into ReaderFontResBean entries held in fontList for getFontList.
 * parseJSON reads the "fonts" array from the object parsePub returns, copies each entry's name,
 * size, free flag and download url, and sets every entry's status to "0". The nested bean also
 * holds a local path, set elsewhere, that isAvailabe checks on disk.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读字体列表的回复
 */
public class ReaderFontResBeanInfo extends BaseBean {

    /**
     * Filled by parseJSON; a second parseJSON call on the same instance appends another set of
     * entries rather than replacing the first.
     */
    private List<ReaderFontResBean> fontList = new ArrayList<ReaderFontResBean>();

    /** 服务器上的字体，都是未下载（"0"） */
    public ReaderFontResBeanInfo parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("fonts");
        // The null check sits in the loop condition, so a reply without a "fonts" array leaves the
        // list empty.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            ReaderFontResBean f = new ReaderFontResBean();
            f.fontName = o.optString("fontName");
            f.fontSize = o.optString("fontSize");
            f.isFree = o.optString("isFree");
            f.url = o.optString("url");
            f.status = "0";
            fontList.add(f);
        }
        return this;
    }

    public List<ReaderFontResBean> getFontList() {
        return fontList;
    }

    public static class ReaderFontResBean implements Serializable {
        /** 下载后的字体文件 */
        public String path;
        /** 字体文件的下载地址 */
        public String url;
        private String fontName, fontSize, isFree, status;

        /** 字体文件在 */
        public boolean isAvailabe() {
            // True only when path is set and names an existing regular file; a directory or a
            // deleted download gives false.
            return path != null && new File(path).isFile();
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getFontSize() {
            return fontSize;
        }

        /** "0" 免费 */
        public String getIsFree() {
            return isFree;
        }

        /** "0" 未下载，"1" 已下载，"2" 使用中 */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
