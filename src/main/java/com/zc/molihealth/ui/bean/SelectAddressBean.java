/*
 * Holds the address tree as three levels of nested lists, from province to city to a third level.
 * Each node extends AddressBean and keeps its children in a list named child.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;

/**
 * 查询地址
 */

public class SelectAddressBean extends HttpRequestMessage{

    /**
     * Adds nothing of its own and returns whatever HttpRequestMessage's toString returns.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    private List<AddressProvinceBean> address;

    public List<AddressProvinceBean> getAddress() {
        return address;
    }

    public void setAddress(List<AddressProvinceBean> address) {
        this.address = address;
    }

    public static class AddressProvinceBean extends AddressBean{
      private List<ChildCityBean> child;

        public List<ChildCityBean> getChild() {
            return child;
        }

        public void setChild(List<ChildCityBean> child) {
            this.child = child;
        }

        public  static class ChildCityBean extends AddressBean{
            private List<ChildBean> child;


            public List<ChildBean> getChild() {
                return child;
            }

            public void setChild(List<ChildBean> child) {
                this.child = child;
            }

            public static class ChildBean extends AddressBean{


                /**
                 * The wildcard type lets any list be stored here, but its elements can only be
                 * read as Object.
                 */
                private List<?> child;


            }


        }


    }

}
