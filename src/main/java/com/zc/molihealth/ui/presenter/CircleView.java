package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * Circle requests and their results. Most take a flag first, which the request hands back with its
 * result, so one listener can tell which request answered.
 */
public interface CircleView {
    void loadCircleList(int flag, int pages, int type);

    void loadComments(int flag, int pages, String articleId);

    void onObjectIntResult(int flag, int pageSize, Object list);

    void likeArticle(int flag, String articleId);

    void addComment(int flag, String articleId, String content, String replyId);

    /**
     * loadSearchKeys takes no arguments and is the only method here with no payload.
     */
    void loadSearchKeys();

    void searchArticles(int flag, int pages, String key, int type);

    void onTaskResult(int flag, Object info, MoliTaskBean result, int mode);

    void onSuccess(Object object);

    void unlikeArticle(int flag, String articleId, String commentId);

    void onErrorWithCode(int flag, String commentId, int mode);

    void loadHotPosts(int flag, int pages, int type);
    void onTextResult(int code, String message);
    void likeComment(int flag, String articleId, String commentId);
    void onNamedResult(String articleId, int position);
    void followUser(String focusId, int followType);
    void removeFan(String fanId, int followType);
    void deleteArticle(String articleId, int position);
}
