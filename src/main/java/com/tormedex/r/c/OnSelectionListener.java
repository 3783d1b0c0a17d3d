/*
 * Callback contract for selection and annotation events keyed by DocInfo; the two list getters
 * return wildcard lists whose element type is left open.
 */
package com.tormedex.r.c;

import com.tormedex.reader.core.DocInfo;

import java.util.ArrayList;

/** 文字选择（本阅读引擎不提供选择，不会回调） */
public interface OnSelectionListener {

    void onSelectionStart(DocInfo doc);

    void onSelectionEnd(DocInfo doc);

    void onNoteAreaClick(DocInfo doc);

    void onHighlightAreaClick(DocInfo doc);

    ArrayList<?> getHighlightPosList(DocInfo doc);

    ArrayList<?> getNotePosList(DocInfo doc);
}
