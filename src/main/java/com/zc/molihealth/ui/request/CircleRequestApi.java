/*
 * Declares the community-circle calls: search keys, paged circle, comment, hot-post and search
 * lists, liking and unliking, adding comments, deleting an article at a list position, and
 * following users or removing fans.
 */
package com.zc.molihealth.ui.request;

public interface CircleRequestApi {
    void loadSearchKeys();
    void loadCircleList(int flag, int pages, int type);
    void loadComments(int flag, int pages, String articleId);
    void searchArticles(int flag, int pages, String key, int type);
    void likeArticle(int flag, String articleId);
    void likeComment(int flag, String articleId, String commentId);
    void addComment(int flag, String articleId, String content, String replyId);
    void deleteArticle(String articleId, int position);
    void loadHotPosts(int flag, int pages, int type);
    void unlikeArticle(int flag, String articleId, String commentId);
    void followUser(String focusId, int followType);
    void removeFan(String fanId, int followType);
}
