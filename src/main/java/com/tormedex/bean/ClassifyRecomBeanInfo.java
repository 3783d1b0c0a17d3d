package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类推荐的回复
 */
public class ClassifyRecomBeanInfo extends BaseBean {

    private List<ClassifyRecomItemBean> list = new ArrayList<ClassifyRecomItemBean>();

    public ClassifyRecomBeanInfo parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("items");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            ClassifyRecomItemBean b = new ClassifyRecomItemBean();
            b.typeId = o.optString("typeId");
            b.typeName = o.optString("typeName");
            b.showImg = o.optString("showImg");
            b.bookNames = o.optString("bookNames");
            list.add(b);
        }
        return this;
    }

    public List<ClassifyRecomItemBean> getList() {
        return list;
    }

    public static class ClassifyRecomItemBean implements Serializable {
        private String typeId, typeName, showImg, bookNames;

        public String getTypeId() {
            return typeId;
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
