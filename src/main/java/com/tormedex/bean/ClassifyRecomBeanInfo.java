package com.tormedex.bean;

import java.io.Serializable;

/**
 * 分类推荐的回复
 */
public class ClassifyRecomBeanInfo {

    public static class ClassifyRecomItemBean implements Serializable {
        private String typeName, showImg, bookNames;

        public String getTypeName() {
            return typeName;
        }

        public String getShowImg() {
            return showImg;
        }

        public String getBookNames() {
            return bookNames;
        }
    }
}
