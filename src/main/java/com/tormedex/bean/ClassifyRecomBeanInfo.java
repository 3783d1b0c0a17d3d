/*
 * Holds one category recommendation item: type name, image and book names. It is built by from,
 * which ClassificationTypeResBeanInfoNew calls for each changeList entry.
 */
package com.tormedex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 分类推荐的回复
 */
public class ClassifyRecomBeanInfo {

    public static class ClassifyRecomItemBean implements Serializable {
        private String typeName, showImg, bookNames;

        /**
         * Absent keys become empty strings; the object passed in must be non-null, as optString is
         * called on it directly.
         */
        static ClassifyRecomItemBean from(JSONObject o) {
            ClassifyRecomItemBean b = new ClassifyRecomItemBean();
            b.typeName = o.optString("typeName");
            b.showImg = o.optString("showImg");
            b.bookNames = o.optString("bookNames");
            return b;
        }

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
