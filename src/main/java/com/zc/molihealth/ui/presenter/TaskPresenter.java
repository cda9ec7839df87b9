package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * Handles CommonView calls. Request-style calls go to the model, and result-style calls go to the
 * TaskCallback view.
 */
public class TaskPresenter implements CommonView {

    private com.zc.molihealth.ui.request.CircleRequestApi model;

    private com.zc.molihealth.ui.view.TaskCallback view;

    public TaskPresenter(Context context, com.zc.molihealth.ui.view.TaskCallback view, String custom) {
        // The model is handed this presenter, so it is tied to this presenter and the custom
        // string given here.
        model = new com.zc.molihealth.ui.request.CircleRequest(context, this, custom);
        this.view = view;
    }


    @Override
    public void loadSearchKeys() {
        // The spinner shown here is hidden only by onNamedResult, onTextResult or onSuccess.
        view.showProcess(true);
        model.loadSearchKeys();
    }

    @Override
    public void loadCircleList(int currentPage, int pageType, int pageSize) {
        model.loadCircleList(currentPage, pageType, pageSize);
    }

    @Override
    public void loadHotPosts(int currentPage, int pageType, int pageSize) {
        model.loadHotPosts(currentPage, pageType, pageSize);
    }

    @Override
    public void searchArticles(int articleId, int categoryId, String target, int pageSize) {
        model.searchArticles(articleId, categoryId, target, pageSize);
    }

    @Override
    public void loadComments(int currentPage, int sortType, String fileName) {
        view.showProcess(true);
        model.loadComments(currentPage,sortType, fileName);
    }

    @Override
    public void addComment(int articleId, String userId, String content, String likeState) {
        model.addComment(articleId, userId, content, likeState);
    }

    @Override
    public void unlikeArticle(int articleId, String userId, String commentId) {
        model.unlikeArticle(articleId, userId, commentId);
    }

    @Override
    public void deleteArticle(String articleId, int parentCommentId) {
        model.deleteArticle(articleId, parentCommentId);
    }

    @Override
    public void onNamedResult(String articleId, int parentCommentId) {
        view.showProcess(false);
        view.onTaskMessage(articleId, parentCommentId);
    }

    /**
     * Starts likeArticle on the model. Nothing is shown to the user here.
     */
    @Override
    public void likeArticle(int viewType, String articleId) {
        model.likeArticle(viewType, articleId);
    }

    @Override
    public void followUser(String userId, int size) {
        model.followUser(userId, size);
    }

    @Override
    public void removeFan(String userId, int size) {
        model.removeFan(userId, size);
    }

    /**
     * Forwarded as is. The spinner is left untouched.
     */
    @Override
    public void onErrorWithCode(int progress, String status, int viewType) {
        view.onTaskStatus(progress, status, viewType);
    }

    @Override
    public void likeComment(int currentPage, String articleId, String likeState) {
        model.likeComment(currentPage, articleId, likeState);
    }

    @Override
    public void onTaskResult(int progress, Object bean, MoliTaskBean contentType, int dpi) {
        view.onTaskResult(progress, bean, contentType, dpi);
    }

    @Override
    public void onObjectIntResult(int progress, int dpi, Object bean) {
        view.onTaskUpdate(progress, dpi, bean);
    }

    @Override
    public void onTextResult(int code, String message) {
        view.showProcess(false);
        // The single message fills both text arguments.
        view.showErrorInfo(code, message, message);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        // Progress -1 and dpi 0 are fixed, so every onSuccess reaches the view as onTaskUpdate(-1,
        // 0, bean).
        view.onTaskUpdate(-1, 0, bean);
    }

}
