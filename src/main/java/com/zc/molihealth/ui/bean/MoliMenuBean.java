/*
 * Describes one service menu entry and its child entries, with ids, a parent id, names, URLs,
 * image strings and a can_use int. Only the nested child class is Serializable; the outer class is
 * not, so children can go through Java serialization while an outer object cannot.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;
import java.util.List;

public class MoliMenuBean {
    /**
     * A plain int; this class gives its values no meaning and checks none.
     */
    private int can_use;
    private int id;
    /**
     * Parent id; nothing here links it to another object's id.
     */
    private int pid;
    private String service_name;
    private String describes;
    private String service_url;
    private String service_image;
    private String vip_image; //会员小图标
    /**
     * Stored as given and null until set; each child carries its own can_use, id, pid, name and
     * URL, but no images or description.
     */
    private List<ChildServiceEntity> child_service;

    public int getId() {
        return id;
    }

    public String getVip_image() {
        return vip_image;
    }

    public void setVip_image(String vip_image) {
        this.vip_image = vip_image;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getService_url() {
        return service_url;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public String getService_image() {
        return service_image;
    }

    public void setService_image(String service_image) {
        this.service_image = service_image;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public List<ChildServiceEntity> getChild_service() {
        return child_service;
    }

    public void setChild_service(List<ChildServiceEntity> child_service) {
        this.child_service = child_service;
    }

    public int getCan_use() {
        return can_use;
    }

    public void setCan_use(int can_use) {
        this.can_use = can_use;
    }

    /**
     * Declares no serialVersionUID, so the Java runtime computes one from the class shape, and
     * changing the fields changes that value.
     */
    public static class ChildServiceEntity implements Serializable{
        private int can_use;
        private int id;
        private int pid;
        private String service_name;
        private String service_url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getService_url() {
            return service_url;
        }

        public void setService_url(String service_url) {
            this.service_url = service_url;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }

        public int getCan_use() {
            return can_use;
        }

        public void setCan_use(int can_use) {
            this.can_use = can_use;
        }
    }
}
