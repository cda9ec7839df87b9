package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliTaskBean;

/**
 * Result and error callbacks. Most take requestType first, so one listener can tell which request
 * answered.
 */
public interface CommonView {
    void loadCircleList(int requestType, int resultCode, int params3);

    void loadComments(int requestType, int resultCode, String result);

    void onObjectIntResult(int requestType, int resultCode, Object params3);

    void likeArticle(int requestType, String errorInfo);

    void addComment(int requestType, String params2, String params3, String params4);

    /**
     * loadSearchKeys takes no arguments and is the only method here with no payload.
     */
    void loadSearchKeys();

    void searchArticles(int requestType, int resultCode, String result, int data);

    void onTaskResult(int requestType, Object responseObj, MoliTaskBean bean, int count);

    void onSuccess(Object object);

    void unlikeArticle(int code, String params2, String params3);

    void onErrorWithCode(int requestType, String infoDetail, int infoCode);

    void loadHotPosts(int p1, int p2, int p3);
    void onTextResult(int p1, String p2);
    void likeComment(int p1, String p2, String p3);
    void onNamedResult(String p1, int p2);
    void followUser(String p1, int p2);
    void removeFan(String p1, int p2);
    void deleteArticle(String p1, int p2);
}
