/*
 * Plain data holder for one comment: an id, its text, a creation time string, the author and a
 * second user being replied to. The nested User type carries an id, display name and avatar
 * address. Both user fields use the same User type.
 */
package com.zc.molihealth.ui.circle.bean;

/**
 * 一条评论：作者、内容、时间，以及回复的对象（直接评论时为空）
 */
public class CommentItem {

    private String id;
    private String content;
    /**
     * Kept as a string; nothing here parses or checks its format.
     */
    private String createTime;
    private User user;
    private User toReplyUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
    }

    /**
     * Static nested type, so a User can be created without an enclosing CommentItem.
     */
    public static class User {
        private String id;
        private String name;
        /**
         * Avatar image address, stored exactly as given.
         */
        private String headUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }
    }
}
