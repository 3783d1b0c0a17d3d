/*
 * Parses the reply to a chapter error report: it runs only parsePub on it and returns this.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 提交章节错误的回复
 */
public class ChapterErrorBeanInfo extends BaseBean {

    public ChapterErrorBeanInfo parseJSON(JSONObject root) {
        parsePub(root);
        return this;
    }
}
