/*
 * Parses the category reply into top-level groups, each group's sub-types keyed by group name, and
 * a separate list of recommendation items. parseJSON walks "supers" once, adding each group to
 * superBeanList and storing its "types" under the group name. getClassificationTypeResBeanNew then
 * looks sub-types up by a name taken from getSuperBeanList. The "changeList" array becomes
 * ClassifyRecomItemBean entries.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类（106 接口）的回复：大类，及按大类名取的小类
 */
public class ClassificationTypeResBeanInfoNew extends BaseBean {

    private List<ClassificationSuperBean> superBeanList = new ArrayList<ClassificationSuperBean>();
    /**
     * Keyed by group name: two groups with the same name keep only the later sub-type list, while
     * superBeanList still holds both groups.
     */
    private Map<String, List<ClassificationTypeResBeanNew>> types = new HashMap<String, List<ClassificationTypeResBeanNew>>();
    /**
     * Raw list that parseJSON fills with ClassifyRecomBeanInfo.ClassifyRecomItemBean values, in
     * reply order.
     */
    private ArrayList changeList = new ArrayList();

    public ClassificationTypeResBeanInfoNew parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        JSONArray supers = pri.optJSONArray("supers");
        for (int i = 0; supers != null && i < supers.length(); i++) {
            JSONObject s = supers.optJSONObject(i);
            ClassificationSuperBean sb = new ClassificationSuperBean();
            sb.bookSuperName = s.optString("superName");
            superBeanList.add(sb);
            List<ClassificationTypeResBeanNew> list = new ArrayList<ClassificationTypeResBeanNew>();
            JSONArray arr = s.optJSONArray("types");
            for (int j = 0; arr != null && j < arr.length(); j++) {
                JSONObject o = arr.optJSONObject(j);
                ClassificationTypeResBeanNew t = new ClassificationTypeResBeanNew();
                t.typeName = o.optString("typeName");
                t.isHot = o.optString("isHot");
                t.type = o.optString("type");
                // Each sub-type takes superType from its parent group's object, not from its own
                // entry.
                t.superType = s.optString("superType");
                t.bookSuperName = sb.bookSuperName;
                list.add(t);
            }
            // Stored even when the group has no "types" array, so the lookup then returns an empty
            // list rather than null.
            types.put(sb.bookSuperName, list);
        }
        JSONArray change = pri.optJSONArray("changeList");
        for (int i = 0; change != null && i < change.length(); i++) {
            changeList.add(ClassifyRecomBeanInfo.ClassifyRecomItemBean.from(change.optJSONObject(i)));
        }
        return this;
    }

    public List<ClassificationSuperBean> getSuperBeanList() {
        return superBeanList;
    }

    public List<ClassificationTypeResBeanNew> getClassificationTypeResBeanNew(String superName) {
        // Returns null for a name that was not in the reply.
        return types.get(superName);
    }

    public ArrayList getChangeList() {
        return changeList;
    }

    public static class ClassificationSuperBean implements Serializable {
        private String bookSuperName;

        public String getBookSuperName() {
            return bookSuperName;
        }
    }

    public static class ClassificationTypeResBeanNew implements Serializable {
        public String superType;
        public String typeName;
        private String isHot, type, bookSuperName;

        /** "1" 热门 */
        public String getIsHot() {
            return isHot;
        }

        /** "3" 整组不显示 */
        public String getType() {
            return type;
        }

        public String getBookSuperName() {
            return bookSuperName;
        }
    }
}
