package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

/**
 * Part of the API server stand-in: the home tab's services (index/service_v26, index/service/click), the service
 * package and its orders (index/wo, index/order ...), and insurance (index/insurance, index/getinsurance,
 * index/myinsurance). Menus, banners, packages and the insurance offer come from data.json; records: "click",
 * "service_order" (order_state 1 unpaid, 2 paid) and "insurance". A package order is paid by a code sent by SMS to
 * the account's phone, through the operator's billing, which this stand-in does not reach: it answers unpaid.
 */
public class ServiceApi {

    static void register(ApiServer server) {
        server.route("index/service_v26", ServiceApi::home);
        server.route("index/service/click", ServiceApi::click);
        server.route("index/wo", ServiceApi::workPackage);
        server.route("index/order", ServiceApi::order);
        server.route("index/order/detail", ServiceApi::orderDetail);
        server.route("index/order/sms", ServiceApi::sms);
        server.route("index/order/product", ServiceApi::payBySms);
        server.route("index/getinsurance", c -> Call.ok("").fluentPut("result", offer(c)));
        server.route("index/insurance", ServiceApi::insure);
        server.route("index/myinsurance", ServiceApi::myInsurance);
    }

    /** Banners and the service menu; can_use 2 marks a service that the account has bought, 1 the others. */
    static Object home(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONArray menu = new JSONArray();
        for (Object o : c.store.data.getJSONArray("services")) {
            JSONObject s = (JSONObject) o;
            JSONObject p = ShopApi.product(c.store, "product_id", s.getString("product_id"));
            boolean bought = p != null && ShopApi.paidOrder(c.store, a.userid, null, p.getString("service")) != null;
            menu.add(new JSONObject().fluentPutAll(s).fluentPut("can_use", bought ? 2 : 1)
                    .fluentPut("child_service", new JSONArray()));
        }
        return Call.ok("").fluentPut("banner", c.store.data.getJSONArray("banners")).fluentPut("service", menu);
    }

    static Object click(Call c) throws Call.Refused {
        Store.Account a = c.session();
        c.store.records("click").add(new JSONObject().fluentPut("userid", a.userid).fluentPut("id", c.intParam("id"))
                .fluentPut("time", CircleApi.now()));
        return Call.ok("");
    }

    /** The service package on offer (MoliProductBean, under the key the app reads it from). */
    static Object workPackage(Call c) throws Call.Refused {
        c.session();
        return Call.ok("").fluentPut("", c.store.data.getJSONArray("wo").getJSONObject(0));
    }

    /** An unpaid order of the package with fees id feesid. */
    static Object order(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject pack = null;
        for (Object o : c.store.data.getJSONArray("wo")) {
            pack = c.intParam("feesid") == ((JSONObject) o).getIntValue("feesid") ? (JSONObject) o : pack;
        }
        if (pack == null) {
            throw Call.refuse(1, "请选择套餐");
        }
        long now = System.currentTimeMillis();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, pack.getIntValue("months"));
        JSONObject order = new JSONObject().fluentPut("id", String.valueOf(c.store.nextId()))
                .fluentPut("user_id", String.valueOf(a.userid))
                .fluentPut("feesid", pack.getIntValue("feesid"))
                .fluentPut("package_name", pack.getString("package_name"))
                .fluentPut("business_introduce", pack.getString("business_introduce")).fluentPut("pay_mode", 0)
                .fluentPut("order_state", 1).fluentPut("insert_time", now).fluentPut("effective_time", now)
                .fluentPut("aead_time", end.getTimeInMillis());
        c.store.records("service_order").add(order);
        String pay = "https://api.service.example:8822/health-app/index/order/notify/";
        return Call.ok("").fluentPut("order", new JSONObject().fluentPut("id", order.getString("id"))
                .fluentPut("alipay", pay + "alipay").fluentPut("weixin", pay + "weixin"));
    }

    static JSONObject serviceOrder(Call c, Store.Account a) throws Call.Refused {
        JSONObject order = CircleApi.find(c.store, "service_order", "id", c.param("orderid"));
        if (order == null || order.getIntValue("user_id") != a.userid) {
            throw Call.refuse(1, "订单不存在");
        }
        return order;
    }

    static Object orderDetail(Call c) throws Call.Refused {
        return Call.ok("").fluentPut("order", serviceOrder(c, c.session()));
    }

    /** A payment code, sent by SMS to the account's phone. */
    static Object sms(Call c) throws Call.Refused {
        Store.Account a = c.session();
        if (a.mobile == null || !a.mobile.matches("\\d{11}")) {
            throw Call.refuse(1, "请先绑定手机号");
        }
        c.store.sendSms(a.mobile);
        return Call.ok("验证码已发送到手机");
    }

    /** Pays an order by the SMS code: the code is checked, and the billing answers unpaid; the order stays unpaid. */
    static Object payBySms(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject order = CircleApi.find(c.store, "order", "orderid", c.param("orderid"));
        if (order == null || order.getIntValue("userid") != a.userid) {
            serviceOrder(c, a);
        }
        if (a.mobile == null || !c.store.useSms(a.mobile, c.param("verificationcode"))) {
            throw Call.refuse(1, "验证码错误");
        }
        throw Call.refuse(1, "支付未完成，订单" + c.param("orderid") + "未支付");
    }

    static JSONObject offer(Call c) throws Call.Refused {
        c.session();
        return c.store.data.getJSONObject("insurance");
    }

    /**
     * Takes out the insurance for a person (the ID number comes as fastjson names RapidlyHttp's getIDcard): a policy
     * issued at once.
     */
    static Object insure(Call c) throws Call.Refused {
        Store.Account a = c.session();
        String name = c.param("name");
        String id = c.param("iDcard");
        if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
            throw Call.refuse(1, "请填写正确的被保人信息");
        }
        if (c.param("mobile1") == null || c.param("mobile2") == null || c.param("mobile1").isEmpty()
                || c.param("mobile2").isEmpty()) {
            throw Call.refuse(1, "手机号不能为空");
        }
        if (CircleApi.find(c.store, "insurance", "IDcard", id) != null) {
            throw Call.refuse(1, "该被保人已投保");
        }
        String no = "MLBX" + CircleApi.now().substring(0, 10).replace("-", "") + c.store.nextId();
        c.store.records("insurance").add(new JSONObject().fluentPut("userid", a.userid).fluentPut("name", name.trim())
                .fluentPut("IDcard", id).fluentPut("mobile1", c.param("mobile1"))
                .fluentPut("mobile2", c.param("mobile2"))
                .fluentPut("insuranceNo", no));
        return Call.ok("投保成功，保单号" + no);
    }

    /** The account's latest policy (MolilnsuranceBean); without one, a result with no title. */
    static Object myInsurance(Call c) throws Call.Refused {
        Store.Account a = c.session();
        JSONObject policy = null;
        for (JSONObject r : CircleApi.all(c.store, "insurance")) {
            policy = r.getIntValue("userid") == a.userid ? r : policy;
        }
        JSONObject result = new JSONObject();
        if (policy != null) {
            JSONObject offer = c.store.data.getJSONObject("insurance");
            result.fluentPut("status", 1).fluentPut("flag", "已承保")
                    .fluentPut("tittle1", offer.getString("tittle1"))
                    .fluentPut("tittle2", offer.getString("tittle2")).fluentPut("detail", new JSONObject()
                    .fluentPut("insuranceNo", policy.getString("insuranceNo"))
                    .fluentPut("name", policy.getString("name")));
        }
        return Call.ok("").fluentPut("result", result);
    }
}
