package com.tormedex.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 阅读字体列表的回复
 */
public class ReaderFontResBeanInfo {

    public static class ReaderFontResBean implements Serializable {
        /** 下载后的字体文件 */
        public String path;
        private String fontName, fontSize, isFree, status;

        /** 字体文件在 */
        public boolean isAvailabe() {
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
