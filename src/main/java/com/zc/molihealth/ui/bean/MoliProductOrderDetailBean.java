/*
 * Carries one order's details on top of HttpRequestMessage. The outer class adds only the order
 * reference, and the nested OrderBean holds product, payment, delivery and buyer values as fields
 * behind plain getters and setters. product_id, order_state, pay_mode and orderid are ints. Every
 * other value is kept as text, including the price, the times, the other ids and the address
 * parts.
 */
package com.zc.molihealth.ui.bean;

/**
 * @功能：[获取订单详情]
 */

public class MoliProductOrderDetailBean extends HttpRequestMessage {

    /**
     * Null until setOrder is called. getOrder returns that same reference, so code that reads
     * order fields must handle a null order.
     */
    private OrderBean order;



    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    /**
     * Static nested class, so it can be built and filled without an outer message object.
     */
    public static class OrderBean {

        /**
         * The address is split across mem_province, mem_city, mem_area and address, and address_id
         * is a separate string. Nothing here joins the parts into one line.
         */
        private String mem_city;
        private String call;
        private String mem_area;
        private String mem_name;
        private int product_id;
        /**
         * The price stays a String, so no rounding or currency handling happens here, and any sum
         * has to parse it first.
         */
        private String product_price;
        /**
         * order_state and pay_mode are raw ints that read 0 when unset. This class defines no
         * named values for them and checks no range.
         */
        private int order_state;
        private String express_type;
        private String image;
        /**
         * number is text rather than an int, so it keeps whatever characters it is given,
         * including leading zeros.
         */
        private String number;
        private String product_type;
        /**
         * pay_time is kept as text, and nothing parses it into a date or time type.
         */
        private String pay_time;
        private String express_id;
        private String mem_province;
        /**
         * service_mobile and mem_mobile are separate text fields, each stored exactly as given.
         */
        private String service_mobile;
        private String facilitator;
        private String address_id;
        private String address;
        /**
         * trade_id, express_id and address_id are strings while orderid and product_id are ints,
         * so comparing ids across them needs a conversion.
         */
        private String trade_id;
        private String real_name;
        private int pay_mode;
        private String mem_mobile;
        /**
         * orderid reads 0 until set, so a value of 0 cannot tell an unset order from one whose id
         * is 0.
         */
        private int orderid;
        private String product_name;

        public String getMem_city() {
            return mem_city;
        }

        public void setMem_city(String mem_city) {
            this.mem_city = mem_city;
        }

        public String getCall() {
            return call;
        }

        public void setCall(String call) {
            this.call = call;
        }

        public String getMem_area() {
            return mem_area;
        }

        public void setMem_area(String mem_area) {
            this.mem_area = mem_area;
        }

        public String getMem_name() {
            return mem_name;
        }

        public void setMem_name(String mem_name) {
            this.mem_name = mem_name;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getOrder_state() {
            return order_state;
        }

        public void setOrder_state(int order_state) {
            this.order_state = order_state;
        }

        public String getProduct_price() {
            return product_price;
        }

        public void setProduct_price(String product_price) {
            this.product_price = product_price;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getExpress_type() {
            return express_type;
        }

        public void setExpress_type(String express_type) {
            this.express_type = express_type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getProduct_type() {
            return product_type;
        }

        public void setProduct_type(String product_type) {
            this.product_type = product_type;
        }

        public String getPay_time() {
            return pay_time;
        }

        public void setPay_time(String pay_time) {
            this.pay_time = pay_time;
        }

        public String getExpress_id() {
            return express_id;
        }

        public void setExpress_id(String express_id) {
            this.express_id = express_id;
        }

        public String getMem_province() {
            return mem_province;
        }

        public void setMem_province(String mem_province) {
            this.mem_province = mem_province;
        }

        public String getService_mobile() {
            return service_mobile;
        }

        public void setService_mobile(String service_mobile) {
            this.service_mobile = service_mobile;
        }

        public String getFacilitator() {
            return facilitator;
        }

        public void setFacilitator(String facilitator) {
            this.facilitator = facilitator;
        }

        public String getAddress_id() {
            return address_id;
        }

        public void setAddress_id(String address_id) {
            this.address_id = address_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTrade_id() {
            return trade_id;
        }

        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public int getPay_mode() {
            return pay_mode;
        }

        public void setPay_mode(int pay_mode) {
            this.pay_mode = pay_mode;
        }

        public String getMem_mobile() {
            return mem_mobile;
        }

        public void setMem_mobile(String mem_mobile) {
            this.mem_mobile = mem_mobile;
        }

        public int getOrderid() {
            return orderid;
        }

        public void setOrderid(int orderid) {
            this.orderid = orderid;
        }


    }
}
