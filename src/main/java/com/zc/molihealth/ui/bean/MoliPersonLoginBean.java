/*
 * Wraps one member record in an HttpRequestMessage. The outer class adds only the member
 * reference, and the nested MemberBean holds the member's profile values behind getters and
 * setters. getMember returns null until setMember has run, so callers check it before reading
 * nested values.
 */
package com.zc.molihealth.ui.bean;

/**
 * @功能：[个人信息]
 */

public class MoliPersonLoginBean extends HttpRequestMessage {
    /**
     * The single payload of this message. getMember returns this same reference, so a change made
     * through the returned MemberBean is seen by every holder of this object.
     */
    private MemberBean member;

    public MemberBean getMember() {
        return member;
    }

    public void setMember(MemberBean member) {
        this.member = member;
    }

    /**
     * Static nested class, so a MemberBean can be created and filled on its own, without an
     * enclosing MoliPersonLoginBean.
     */
    public static class MemberBean {
        private int user_source;
        private String mem_birth;
        /**
         * men_tizhong is the only fractional value here and is kept as a double. men_shengao,
         * userid, user_source and mem_sex are ints that read 0 when never set, and the string
         * fields read null.
         */
        private double men_tizhong;
        private String mem_name;
        private String mem_headpic;
        private String activity;
        private int men_shengao;
        private int userid;
        private int mem_sex;
        private String mem_mobile;
        private String mem_username;

        public String getMem_birth() {
            return mem_birth;
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public int getUser_source() {
            return user_source;
        }

        public void setUser_source(int user_source) {
            this.user_source = user_source;
        }

        public void setMem_birth(String mem_birth) {
            this.mem_birth = mem_birth;
        }

        public double getMen_tizhong() {
            return men_tizhong;
        }

        public void setMen_tizhong(double men_tizhong) {
            this.men_tizhong = men_tizhong;
        }

        public String getMem_name() {
            return mem_name;
        }

        public void setMem_name(String mem_name) {
            this.mem_name = mem_name;
        }

        public String getMem_headpic() {
            return mem_headpic;
        }

        public void setMem_headpic(String mem_headpic) {
            this.mem_headpic = mem_headpic;
        }

        public int getMen_shengao() {
            return men_shengao;
        }

        public void setMen_shengao(int men_shengao) {
            this.men_shengao = men_shengao;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getMem_mobile() {
            return mem_mobile;
        }

        public void setMem_mobile(String mem_mobile) {
            this.mem_mobile = mem_mobile;
        }

        public String getMem_username() {
            return mem_username;
        }

        public void setMem_username(String mem_username) {
            this.mem_username = mem_username;
        }

        public int getMem_sex() {
            return mem_sex;
        }

        public void setMem_sex(int mem_sex) {
            this.mem_sex = mem_sex;
        }
    }
}
