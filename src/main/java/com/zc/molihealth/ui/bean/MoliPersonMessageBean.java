/*
 * Carries a list of message entries on top of HttpRequestMessage. Each MessagelistBean combines
 * the message's own text and flags with article counts, picture paths, a list of linked users and
 * a nested DatalistBean under contentjson. Every member is a plain getter and setter pair, so no
 * value is checked or derived.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * @功能：[消息]
 */

public class MoliPersonMessageBean extends HttpRequestMessage {

    /**
     * Returned as the same reference that was set. It is null until setDatalist runs, and callers
     * must tell that apart from an empty list.
     */
    private List<MessagelistBean> datalist;

    public List<MessagelistBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<MessagelistBean> datalist) {
        this.datalist = datalist;
    }

    /**
     * Static nested entry type that can be created without an outer instance; each object stands
     * for one element of datalist.
     */
    public static class MessagelistBean {

        /**
         * Picture paths are kept as a list of strings that is null when never set, and getPic_path
         * hands back that same list.
         */
        private List<String> pic_path;
        private int add_userid;
        private String article_time;
        private int id;
        private int is_gov;
        private int article_id;
        private int comment_num;
        /**
         * The int flags isblack, is_gov and is_look read 0 when never set, and the code puts no
         * range on them.
         */
        private int isblack;
        private int love_num;
        private String content;
        private int is_look;
        private String mem_headpic;
        private String msg_content;
        private String mem_name;
        private int type_data;

        /**
         * Users linked to the entry, typed as UserBasicInfo. love_num is a separate int, so
         * nothing here keeps it equal to the size of love_array.
         */
        private List<UserBasicInfo> love_array;

        private String create_time;
        /**
         * Nested DatalistBean, stored and returned as the same reference.
         */
        private DatalistBean contentjson;

        public void setLove_array(List<UserBasicInfo> love_array) {
            this.love_array = love_array;
        }

        public List<UserBasicInfo> getLove_array() {
            return this.love_array;
        }

        public int getAdd_userid() {
            return add_userid;
        }

        public void setAdd_userid(int add_userid) {
            this.add_userid = add_userid;
        }

        public String getArticle_time() {
            return article_time;
        }

        public void setArticle_time(String article_time) {
            this.article_time = article_time;
        }

        public int getArticle_id() {
            return article_id;
        }

        public void setArticle_id(int article_id) {
            this.article_id = article_id;
        }

        public String getMem_name() {
            return mem_name;
        }

        public void setMem_name(String mem_name) {
            this.mem_name = mem_name;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public int getLove_num() {
            return this.love_num;
        }

        public int getIsblack() {
            return isblack;
        }

        public void setIsblack(int isblack) {
            this.isblack = isblack;
        }

        public void setLove_num(int love_num) {
            this.love_num = love_num;
        }

        public int getIs_gov() {
            return is_gov;
        }

        public void setIs_gov(int is_gov) {
            this.is_gov = is_gov;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public DatalistBean getContentjson() {
            return contentjson;
        }

        /**
         * Accepts null and stores it, replacing any earlier contentjson.
         */
        public void setContentjson(DatalistBean contentjson) {
            this.contentjson = contentjson;

        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIs_look() {
            return is_look;
        }

        public void setIs_look(int is_look) {
            this.is_look = is_look;
        }

        public String getMem_headpic() {
            return mem_headpic;
        }

        public void setMem_headpic(String mem_headpic) {
            this.mem_headpic = mem_headpic;
        }

        public String getMsg_content() {
            return msg_content;
        }

        public void setMsg_content(String msg_content) {
            this.msg_content = msg_content;
        }

        public int getType_data() {
            return type_data;
        }

        public void setType_data(int type_data) {
            this.type_data = type_data;
        }

        public List<String> getPic_path() {

            return pic_path;
        }

        public void setPic_path(List<String> pic_path) {
            this.pic_path = pic_path;
        }

    }
}
