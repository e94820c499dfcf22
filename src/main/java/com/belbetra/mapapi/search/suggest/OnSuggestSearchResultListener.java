package com.belbetra.mapapi.search.suggest;

/**
 * 联想检索结果监听
 */
public interface OnSuggestSearchResultListener {
    /**
     * @param errorCode 错误号，成功为0
     * @param result 联想结果
     */
    void onSuggestResult(int errorCode, SuggestionResult result);
}
