/*
 * Forwards tipArticle from a BaseCallback view to an ArticleReportModel, held as an
 * ArticleReportApi, that calls back into this presenter. The spinner shown before the request is
 * hidden in onSuccess or onError.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class ArticleReportPresenter implements ArticleReportCallback {

    private com.zc.molihealth.ui.request.ArticleReportApi model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public ArticleReportPresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view) {
        model = new com.zc.molihealth.ui.request.ArticleReportModel(context,this);
        this.view = view;
    }

    @Override
    public void tipArticle( String articleId,  String tipFlag,String  tipContent) {
        view.showProcess(true);
        model.tipArticle(articleId,tipFlag,tipContent);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        // The error text is passed as both message arguments.
        view.showErrorInfo(code, error, error);
    }

}
