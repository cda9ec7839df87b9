package com.zc.molihealth.ui.request;

public interface CircleRequestApi {
    void loadSearchKeys();
    void loadCircleList(int userId, int start, int size);
    void loadComments(int userId, int articleId, String source);
    void searchArticles(int articleId, int start, String keyword, int size);
    void likeArticle(int articleId, String source);
    void likeComment(int commentId, String ext, String source);
    void addComment(int start, String source, String ext, String content);
    void deleteArticle(String userId, int source);
    void loadHotPosts(int userId, int start, int size);
    void unlikeArticle(int commentId, String ext, String source);
    void followUser(String userId, int size);
    void removeFan(String userId, int size);
}
