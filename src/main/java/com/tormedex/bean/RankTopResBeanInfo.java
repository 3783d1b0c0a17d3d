/*
 * Parses the ranking reply into one RankTopResBean with two lists: ranking groups, each with its
 * rankings and their books in order, and hot tiles that may carry book details. Each parseJSON
 * call builds a fresh RankTopResBean, so a second parse replaces rather than adds. The first list
 * is built over three nested levels: group, ranking, book. Missing arrays give empty lists and
 * missing strings give empty text.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排行（107 接口）的回复：榜单分组与热门格子
 */
public class RankTopResBeanInfo extends BaseBean {

    /**
     * Null until parseJSON runs; afterwards never null, even when both arrays are missing.
     */
    private RankTopResBean rankTopResBean;

    public RankTopResBeanInfo parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        rankTopResBean = new RankTopResBean();
        JSONArray supers = pri.optJSONArray("rankList");
        for (int i = 0; supers != null && i < supers.length(); i++) {
            JSONObject s = supers.optJSONObject(i);
            RankBeanInfo r = new RankBeanInfo();
            // Read from the "rankSuperName" key into the field spelled rankSupertName.
            r.rankSupertName = s.optString("rankSuperName");
            JSONArray ranks = s.optJSONArray("ranks");
            for (int j = 0; ranks != null && j < ranks.length(); j++) {
                JSONObject o = ranks.optJSONObject(j);
                RankTopDetail d = new RankTopDetail();
                d.rankName = o.optString("rankName");
                d.imgIcon = o.optString("imgIcon");
                JSONArray books = o.optJSONArray("books");
                for (int k = 0; books != null && k < books.length(); k++) {
                    // Only the book name is kept from each book entry.
                    RecommendBookBean b = new RecommendBookBean();
                    b.bookName = books.optJSONObject(k).optString("bookName");
                    d.recommendList.add(b);
                }
                r.rankTopDetailList.add(d);
            }
            rankTopResBean.rankList.add(r);
        }
        JSONArray hot = pri.optJSONArray("rankHotList");
        for (int i = 0; hot != null && i < hot.length(); i++) {
            JSONObject o = hot.optJSONObject(i);
            RankHotBeanInfo h = new RankHotBeanInfo();
            h.rankHotName = o.optString("rankHotName");
            h.bookId = o.optString("bookId");
            h.bookName = o.optString("bookName");
            // The tile's image comes from the "coverWap" key and is stored as imgUrl.
            h.imgUrl = o.optString("coverWap");
            h.folder = o.optString("folder");
            h.downloadAction = o.optString("downloadAction");
            h.isShowPhotoTip = o.optString("isShowPhotoTip");
            // Book details are optional; without a "bookinfo" object, getBookinfo returns null.
            JSONObject info = o.optJSONObject("bookinfo");
            if (info != null) {
                h.bookinfo = new RankBookInfo();
                h.bookinfo.id = info.optString("id");
                h.bookinfo.bookName = info.optString("bookName");
            }
            rankTopResBean.rankHotList.add(h);
        }
        return this;
    }

    public RankTopResBean getRankTopResBean() {
        return rankTopResBean;
    }

    public static class RankTopResBean implements Serializable {
        /**
         * Both lists are filled only by the enclosing parseJSON, in reply order.
         */
        private List<RankBeanInfo> rankList = new ArrayList<RankBeanInfo>();
        private List<RankHotBeanInfo> rankHotList = new ArrayList<RankHotBeanInfo>();

        public List<RankBeanInfo> getRankList() {
            return rankList;
        }

        public List<RankHotBeanInfo> getRankHotList() {
            return rankHotList;
        }
    }

    public static class RankBeanInfo implements Serializable {
        private String rankSupertName;
        /**
         * One entry per ranking under this group, in reply order.
         */
        private List<RankTopDetail> rankTopDetailList = new ArrayList<RankTopDetail>();

        public String getRankSupertName() {
            return rankSupertName;
        }

        public List<RankTopDetail> getRankTopDetailList() {
            return rankTopDetailList;
        }
    }

    public static class RankTopDetail implements Serializable {
        private String rankName, imgIcon;
        private List<RecommendBookBean> recommendList = new ArrayList<RecommendBookBean>();

        public String getRankName() {
            return rankName;
        }

        public String getImgIcon() {
            return imgIcon;
        }

        /** 榜上的书，按榜的次序 */
        public List<RecommendBookBean> getRecommendList() {
            return recommendList;
        }
    }

    public static class RecommendBookBean implements Serializable {
        private String bookName;

        public String getBookName() {
            return bookName;
        }
    }

    public static class RankHotBeanInfo implements Serializable {
        private String rankHotName, bookId, bookName, imgUrl, folder, downloadAction, isShowPhotoTip;
        /**
         * Null unless the hot entry had a "bookinfo" object.
         */
        private RankBookInfo bookinfo;

        public String getRankHotName() {
            return rankHotName;
        }

        /** 有书的信息时直接打开书的详情 */
        public RankBookInfo getBookinfo() {
            return bookinfo;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getFolder() {
            return folder;
        }

        public String getDownloadAction() {
            return downloadAction;
        }

        public String getIsShowPhotoTip() {
            return isShowPhotoTip;
        }
    }

    /**
     * Holds the id and name of the book that a hot tile points to.
     */
    public static class RankBookInfo implements Serializable {
        private String id, bookName;

        public String getId() {
            return id;
        }

        public String getBookName() {
            return bookName;
        }
    }
}
