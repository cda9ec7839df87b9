package com.zc.molihealth.ui.presenter;

/**
 * In ArticleReportPresenter, tipArticle starts the model's tipArticle, and the other two report its
 * outcome.
 */
public interface ArticleReportCallback {

    public void tipArticle(String articleId, String tipFlag, String tipContent);

    public void onSuccess(Object bean);

    public void onError(int code, String error);

}
