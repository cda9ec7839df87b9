package com.zc.molihealth.ui.presenter;

/**
 * In TriplePresenter, onTriple starts tipArticle, and the other two report its outcome.
 */
public interface TripleCallback {

    public void onTriple(String articleId, String parentCommentId, String content);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
