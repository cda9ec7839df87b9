package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the API server stand-in: the shop (shop/ routes), orders (order/ routes) and delivery addresses
 * (address/ routes). Products come from data.json's catalogue; records: "order" (one a purchase, order_state 1
 * unpaid, 2 done, 3 closed, 6 to ship, 7 shipped) and "address". Paying goes to the Alipay and WeChat pay
 * stand-ins, which answer unpaid, so an order stays unpaid unless gold covers all of it.
 */
public class ShopApi {

    /** The merchant's Alipay signing key (PKCS#8, base64), made at start; the WeChat pay key is per order. */
    static final String ALIPAY_KEY = alipayKey();

    static String alipayKey() {
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            return Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(ApiServer server) {
        server.route("shop/list", ShopApi::list);
        server.route("shop/detail", ShopApi::detail);
        server.route("shop/purchase", ShopApi::purchase);
        server.route("shop/submit/order", ShopApi::submit);
        server.route("order/topay", ShopApi::toPay);
        server.route("order/list", ShopApi::orders);
        server.route("order/detail", ShopApi::orderDetail);
        server.route("order/receipt", ShopApi::receipt);
        server.route("shop/ordered/goods", c -> bought(c, c.param("product_type"), null));
        server.route("shop/tel/doctor", c -> bought(c, null, "tel_doctor"));
        server.route("shop/tel/counseling", c -> bought(c, null, "tel_counseling"));
        server.route("shop/tel/counseling/dial", ShopApi::dial);
        server.route("shop/tel/doctor/submit", ShopApi::doctorName);
        server.route("order/guahao", c -> partner(c, "road", "weiyi"));
        server.route("order/consulting", c -> partner(c, "consulting"));
        server.route("order/treatmentcase", c -> partner(c, "treatmentcase"));
        server.route("address/init", c -> Call.ok("").fluentPut("address", c.store.data.getJSONArray("regions")));
        server.route("address/list", ShopApi::addresses);
        server.route("address/add", c -> saveAddress(c, null));
        server.route("address/update", c -> saveAddress(c, address(c)));
        server.route("address/set/default", ShopApi::setDefault);
        server.route("address/delete", ShopApi::deleteAddress);
    }

    static JSONObject product(Store store, String field, Object value) {
        for (Object p : store.data.getJSONArray("products")) {
            if (String.valueOf(value).equals(((JSONObject) p).getString(field))) {
                return (JSONObject) p;
            }
        }
        return null;
    }

    static String money(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    /** Products, paged; of one product_type when it is given, with the account's paid order of that type. */
    static Object list(Call c) throws Call.Refused {
        Store.Account a = c.session();
        String type = c.param("product_type");
        List<JSONObject> shop = new ArrayList<>();
        for (Object o : c.store.data.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            if (type == null || type.isEmpty() || type.equals(p.getString("product_type"))) {
                shop.add(p);
            }
        }
        JSONObject answer = Call.ok("").fluentPut("shop", c.page(shop)).fluentPut("pagesize", Call.pageCount(shop));
        JSONObject order = paidOrder(c.store, a.userid, type, null);
        return order == null ? answer : answer.fluentPut("order", vipInfo(c.store, order));
    }

    static Object detail(Call c) throws Call.Refused {
        c.session();
        JSONObject p = product(c.store, "product_id", c.param("product_id"));
        if (p == null) {
            throw Call.refuse(1, "商品不存在");
        }
        return Call.ok("").fluentPut("shop", p);
    }

    static JSONObject order(Call c, Store.Account a) throws Call.Refused {
        JSONObject order = CircleApi.find(c.store, "order", "orderid", c.param("orderid"));
        if (order == null || order.getIntValue("userid") != a.userid) {
            throw Call.refuse(1, "订单不存在");
        }
        return order;
    }

    /** An unpaid order of number pieces of a product, at its price, with what the account's gold may take off. */
    static Object purchase(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject p = product(c.store, "product_id", c.param("product_id"));
        int number = c.intParam("number");
        if (p == null) {
            throw Call.refuse(1, "商品不存在");
        }
        // a soft product (type 2) is bought straight away, without a quantity: one
        number = number < 1 && "2".equals(p.getString("product_type")) ? 1 : number;
        if (number < 1 || number > p.getIntValue("stock")) {
            throw Call.refuse(1, number < 1 ? "购买数量 >= 1" : "库存不足");
        }
        BigDecimal price = p.getBigDecimal("product_price").multiply(BigDecimal.valueOf(number));
        int rate = c.store.data.getIntValue("gold_per_yuan");
        int off = Math.min(p.getIntValue("gold_available") * number, a.gold / rate);
        String mobile = c.param("mem_mobile") != null ? c.param("mem_mobile") : a.mobile;
        JSONObject order = new JSONObject().fluentPut("orderid", String.valueOf(c.store.nextId()))
                .fluentPut("userid", a.userid)
                .fluentPut("product_id", p.getIntValue("product_id")).fluentPut("number", String.valueOf(number))
                .fluentPut("price", money(price)).fluentPut("gold_available", String.valueOf(off))
                .fluentPut("gold", String.valueOf(off * rate))
                .fluentPut("total_price", money(price.subtract(BigDecimal.valueOf(off))))
                .fluentPut("order_state", 1).fluentPut("real_name", c.param("real_name"))
                .fluentPut("service_mobile", mobile)
                .fluentPut("create_time", CircleApi.now()).fluentPut("pay_time", "")
                .fluentPut("pay_key", c.store.randomToken());
        c.store.records("order").add(order);
        return verify(c, a, order);
    }

    /** The order as the confirm screen reads it (MoliVerifyOrderBean), with the account's default address. */
    static JSONObject verify(Call c, Store.Account a, JSONObject order) {
        JSONObject p = product(c.store, "product_id", order.getString("product_id"));
        String pay = "https://api.vendor.example:8822/vendor-app/order/notify/";
        JSONObject bean = new JSONObject().fluentPutAll(order).fluentPut("product_type", p.getString("product_type"))
                .fluentPut("product_name", p.getString("product_name"))
                .fluentPut("product_detail", p.getString("product_detail"))
                .fluentPut("image", p.getString("image")).fluentPut("gold_total", String.valueOf(a.gold))
                .fluentPut("alipay", pay + "alipay").fluentPut("weixin", pay + "weixin");
        JSONObject address = null;
        for (JSONObject r : CircleApi.all(c.store, "address")) {
            address = r.getIntValue("userid") == a.userid && (address == null
                    || "1".equals(r.getString("isdefault"))) ? r : address;
        }
        return Call.ok("").fluentPut("order", bean).fluentPut("address", address);
    }

    /**
     * Submits an unpaid order: to an address of the account for goods, at its price or at its price less the gold
     * (total_price says which). Gold that covers all of it pays it; otherwise it stays unpaid and the answer holds
     * the order's payment keys.
     */
    static Object submit(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = order(c, a);
        JSONObject p = product(c.store, "product_id", order.getString("product_id"));
        if (order.getIntValue("order_state") != 1) {
            throw Call.refuse(1, "订单已处理");
        }
        if ("1".equals(p.getString("product_type"))) {
            JSONObject address = CircleApi.find(c.store, "address", "id", c.param("address_id"));
            if (address == null || address.getIntValue("userid") != a.userid) {
                throw Call.refuse(1, "请选择收货地址");
            }
            for (String f : new String[]{"mem_name", "mem_mobile", "mem_province", "mem_city", "mem_area", "address"}) {
                order.put(f, address.getString(f));
            }
            order.put("address_id", address.getString("id"));
        }
        BigDecimal total = new BigDecimal(c.param("total_price") == null ? "-1" : c.param("total_price"));
        boolean gold = total.compareTo(order.getBigDecimal("total_price")) == 0;
        if (!gold && total.compareTo(order.getBigDecimal("price")) != 0) {
            throw Call.refuse(1, "订单金额有误");
        }
        synchronized (a) {
            if (gold && total.signum() == 0 && a.gold >= order.getIntValue("gold")) {
                a.gold -= order.getIntValue("gold");
                order.fluentPut("order_state", "1".equals(p.getString("product_type")) ? 6 : 2)
                        .fluentPut("pay_time", CircleApi.now());
                p.put("stock", String.valueOf(p.getIntValue("stock") - order.getIntValue("number")));
            }
        }
        order.put("use_gold", gold);
        return Call.ok("订单已提交").fluentPut("pk_alipay_android", ALIPAY_KEY)
                .fluentPut("pk_alipay_ios", ALIPAY_KEY)
                .fluentPut("pk_weixin", order.getString("pay_key"));
    }

    /** Back to paying an unpaid order: the confirm screen's data again. */
    static Object toPay(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = order(c, a);
        if (order.getIntValue("order_state") != 1) {
            throw Call.refuse(1, "订单已处理");
        }
        JSONObject answer = verify(c, a, order);
        return order.containsKey("address_id") ? answer.fluentPut("address", CircleApi.find(c.store, "address", "id",
                order.getString("address_id"))) : answer;
    }

    /** The account's orders, newest first, paged; of one product_type when it is given. */
    static Object orders(Call c) throws Call.Refused {
        Store.Account a = c.session();
        String type = c.param("product_type");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : CircleApi.all(c.store, "order")) {
            JSONObject p = product(c.store, "product_id", o.getString("product_id"));
            if (o.getIntValue("userid") == a.userid && p != null
                    && (type == null || type.isEmpty() || type.equals(p.getString("product_type")))) {
                list.add(0, new JSONObject().fluentPutAll(o).fluentPut("product_name", p.getString("product_name"))
                        .fluentPut("image", p.getString("image")));
            }
        }
        return Call.ok("").fluentPut("orderList", c.page(list)).fluentPut("pagesize", Call.pageCount(list));
    }

    static Object orderDetail(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = order(c, a);
        JSONObject p = product(c.store, "product_id", order.getString("product_id"));
        return Call.ok("").fluentPut("order", new JSONObject().fluentPutAll(order)
                .fluentPut("product_type", p.getString("product_type"))
                .fluentPut("product_name", p.getString("product_name")).fluentPut("image", p.getString("image"))
                .fluentPut("product_price", p.getString("product_price")).fluentPut("call", p.getString("call"))
                .fluentPut("facilitator", p.getString("call")).fluentPut("orderid", order.getIntValue("orderid")));
    }

    static Object receipt(Call c) throws Call.Refused {
        JSONObject order = order(c, c.session());
        if (order.getIntValue("order_state") != 7) {
            throw Call.refuse(1, "订单尚未发货");
        }
        order.put("order_state", 2);
        return Call.ok("收货确认成功");
    }

    /** The account's latest paid order of a product type or a service, or null. */
    static JSONObject paidOrder(Store store, int userid, String type, String service) {
        JSONObject found = null;
        for (JSONObject o : CircleApi.all(store, "order")) {
            JSONObject p = product(store, "product_id", o.getString("product_id"));
            int state = o.getIntValue("order_state");
            if (o.getIntValue("userid") == userid && p != null && (state == 2 || state >= 6)
                    && (type != null && type.equals(p.getString("product_type")) || service != null
                    && service.equals(p.getString("service")))) {
                found = o;
            }
        }
        return found;
    }

    /** A bought service as its screens read it (MoliVipServerInfo): valid for the product's months from payment. */
    static JSONObject vipInfo(Store store, JSONObject order) {
        JSONObject p = product(store, "product_id", order.getString("product_id"));
        Calendar end = Calendar.getInstance();
        try {
            end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("pay_time")));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        end.add(Calendar.MONTH, p.getIntValue("months"));
        return new JSONObject().fluentPut("orderid", order.getString("orderid"))
                .fluentPut("real_name", order.getString("real_name"))
                .fluentPut("mem_mobile", order.getString("service_mobile")).fluentPut("remark", p.getString("remark"))
                .fluentPut("product_content", p.getString("product_content"))
                .fluentPut("product_detail", p.getString("product_detail"))
                .fluentPut("call", p.getString("call")).fluentPut("aead_time", end.getTimeInMillis());
    }

    /** A bought service's order, or else the product to buy (shop/tel/doctor, shop/tel/counseling, ordered/goods). */
    static Object bought(Call c, String type, String service) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = paidOrder(c.store, a.userid, type, service);
        if (order != null) {
            return Call.ok("").fluentPut("order", vipInfo(c.store, order));
        }
        JSONObject p = type != null ? product(c.store, "product_type", type) : product(c.store, "service", service);
        if (p == null) {
            throw Call.refuse(1, "暂无该服务");
        }
        return Call.ok("").fluentPut(type != null ? "order" : "shop", p);
    }

    /** A call to a service line: for the account's paid order (orderid), or a paid order of its product_type. */
    static Object dial(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = c.param("orderid") != null ? order(c, a)
                : paidOrder(c.store, a.userid, c.param("product_type"), null);
        if (order == null || order.getIntValue("order_state") == 1 || order.getIntValue("order_state") == 3) {
            throw Call.refuse(1, "请先订购该服务");
        }
        c.store.records("call").add(new JSONObject().fluentPut("userid", a.userid)
                .fluentPut("orderid", order.getString("orderid"))
                .fluentPut("time", CircleApi.now()));
        return Call.ok("正在为您接通");
    }

    /** The real name of the patient on the account's bought phone-doctor service. */
    static Object doctorName(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = paidOrder(c.store, a.userid, null, "tel_doctor");
        String name = c.param("real_name");
        if (order == null || name == null || name.trim().isEmpty()) {
            throw Call.refuse(1, order == null ? "请先订购电话医生" : "请输入真实姓名");
        }
        order.put("real_name", name.trim());
        return Call.ok("提交成功");
    }

    /** The booking partner's pages for the account (registration, consultation, case records). */
    static Object partner(Call c, String... pages) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject answer = Call.ok("");
        for (String page : pages) {
            answer.put(page, c.store.data.getJSONObject("partners").getString(page) + "?userid=" + a.userid + "&mobile="
                    + (a.mobile == null ? "" : a.mobile));
        }
        return answer;
    }

    static List<JSONObject> mine(Call c, Store.Account a) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : CircleApi.all(c.store, "address")) {
            if (r.getIntValue("userid") == a.userid) {
                list.add(r);
            }
        }
        return list;
    }

    static Object addresses(Call c) throws Call.Refused {
        List<JSONObject> list = mine(c, c.session());
        return Call.ok("").fluentPut("address", c.page(list)).fluentPut("pagesize", Call.pageCount(list));
    }

    static JSONObject address(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject r = CircleApi.find(c.store, "address", "id", c.param("id"));
        if (r == null || r.getIntValue("userid") != a.userid) {
            throw Call.refuse(1, "地址不存在");
        }
        return r;
    }

    /** Adds an address or updates one; the account's first address, or one marked isdefault 1, is its default. */
    static Object saveAddress(Call c, JSONObject r) throws Call.Refused {
        Store.Account a = c.session();
        for (String f : new String[]{"mem_name", "mem_mobile", "address"}) {
            if (c.param(f) == null || c.param(f).trim().isEmpty()) {
                throw Call.refuse(1, "请填写完整的收货信息");
            }
        }
        if (c.intParam("mem_province") == 0 || c.intParam("mem_city") == 0) {
            throw Call.refuse(1, "请选择所在地区");
        }
        boolean add = r == null;
        if (add) {
            int id = c.store.nextId();
            r = new JSONObject().fluentPut("id", id).fluentPut("address_id", id).fluentPut("userid", a.userid);
        }
        for (String f : new String[]{"mem_name", "mem_mobile", "address", "mem_province", "mem_city", "mem_area"}) {
            r.put(f, c.param(f).trim());
        }
        boolean first = mine(c, a).isEmpty();
        if (add) {
            c.store.records("address").add(r.fluentPut("isdefault", "2"));
        }
        if (first || c.intParam("isdefault") == 1) {
            makeDefault(c, a, r);
        }
        return Call.ok(add ? "添加成功" : "修改成功");
    }

    static void makeDefault(Call c, Store.Account a, JSONObject r) {
        for (JSONObject other : mine(c, a)) {
            other.put("isdefault", other == r ? "1" : "2");
        }
    }

    static Object setDefault(Call c) throws Call.Refused {
        makeDefault(c, c.session(), address(c));
        return Call.ok("设置成功");
    }

    /** Deletes an address; when it was the default, the account's first remaining address becomes the default. */
    static Object deleteAddress(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject r = address(c);
        c.store.records("address").remove(r);
        List<JSONObject> rest = mine(c, a);
        if ("1".equals(r.getString("isdefault")) && !rest.isEmpty()) {
            makeDefault(c, a, rest.get(0));
        }
        return Call.ok("删除成功");
    }
}
