/*
 * Sits between a circle screen and its network model. The CircleView request methods forward to a
 * CircleRequest built in the constructor, and the model's result methods come back through this
 * same object and are passed on to a TaskCallback view. Only loadSearchKeys and loadComments turn
 * the progress indicator on, and only onNamedResult, onTextResult and onSuccess turn it off; the
 * other results leave it unchanged. Calls run in the order the model fires them, and the presenter
 * keeps no state beyond its two fields.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * Handles CircleView calls. Request-style calls go to the model, and result-style calls go to the
 * TaskCallback view.
 */
public class CirclePresenter implements CircleView {

    /**
     * Declared as the CircleRequestApi interface, but always holds a CircleRequest that was passed
     * this presenter at construction.
     */
    private com.zc.molihealth.ui.request.CircleRequestApi model;

    private com.zc.molihealth.ui.view.TaskCallback view;

    /**
     * The custom string goes straight to CircleRequest and is not kept here.
     */
    public CirclePresenter(Context context, com.zc.molihealth.ui.view.TaskCallback view, String custom) {
        model = new com.zc.molihealth.ui.request.CircleRequest(context, this, custom);
        this.view = view;
    }


    @Override
    public void loadSearchKeys() {
        view.showProcess(true);
        model.loadSearchKeys();
    }

    @Override
    public void loadCircleList(int flag, int pages, int type) {
        model.loadCircleList(flag, pages, type);
    }

    @Override
    public void loadHotPosts(int flag, int pages, int type) {
        model.loadHotPosts(flag, pages, type);
    }

    @Override
    public void searchArticles(int flag, int pages, String key, int type) {
        model.searchArticles(flag, pages, key, type);
    }

    @Override
    public void loadComments(int flag, int pages, String articleId) {
        view.showProcess(true);
        model.loadComments(flag,pages, articleId);
    }

    @Override
    public void addComment(int flag, String articleId, String content, String replyId) {
        model.addComment(flag, articleId, content, replyId);
    }

    @Override
    public void unlikeArticle(int flag, String articleId, String commentId) {
        model.unlikeArticle(flag, articleId, commentId);
    }

    @Override
    public void deleteArticle(String articleId, int position) {
        model.deleteArticle(articleId, position);
    }

    @Override
    public void onNamedResult(String articleId, int position) {
        view.showProcess(false);
        view.onTaskMessage(articleId, position);
    }

    @Override
    public void likeArticle(int flag, String articleId) {
        model.likeArticle(flag, articleId);
    }

    @Override
    public void followUser(String focusId, int followType) {
        model.followUser(focusId, followType);
    }

    @Override
    public void removeFan(String fanId, int followType) {
        model.removeFan(fanId, followType);
    }

    @Override
    public void onErrorWithCode(int flag, String commentId, int mode) {
        // Forwards to onTaskStatus without hiding the progress indicator, unlike onTextResult.
        view.onTaskStatus(flag, commentId, mode);
    }

    @Override
    public void likeComment(int flag, String articleId, String commentId) {
        model.likeComment(flag, articleId, commentId);
    }

    @Override
    public void onTaskResult(int flag, Object info, MoliTaskBean result, int mode) {
        view.onTaskResult(flag, info, result, mode);
    }

    @Override
    public void onObjectIntResult(int flag, int pageSize, Object list) {
        view.onTaskUpdate(flag, pageSize, list);
    }

    @Override
    public void onTextResult(int code, String message) {
        view.showProcess(false);
        // The message is passed as both text arguments of showErrorInfo.
        view.showErrorInfo(code, message, message);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        // Reuses onTaskUpdate with flag -1 and page size 0 rather than a separate success call.
        view.onTaskUpdate(-1, 0, bean);
    }

}
