/*
 * Covers delivery addresses, product purchase with a failing payment, order lists and the quantity
 * picker, all against the AppHost.server() rule. shop sends a ShopHttp with a numeric request type
 * through ShopPresenter and returns either the success value or the error's third argument. The
 * types used here are 2 to buy, 5 to add an address, 6 and 7 on an address id, and 10 to list
 * orders. addresses reads page 1 of the address list through CalroviaUserPresenter. Screens are
 * built with Robolectric and read through AppHost.texts, the started intents and the application's
 * latest popup window.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliPersonOrderStoreBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a ShopHttp through the shop presenter (type as ShopOrderModel numbers its requests); its answer. */
    private Object shop(ShopHttp http, int type) throws Exception {
        // Every call gets its own recorder list and presenter, so answers from separate requests
        // never mix. The wait ends as soon as either onSuccess or showErrorInfo has been recorded.
        List<Object[]> calls = new ArrayList<>();
        new ShopPresenter(app, AppHost.recorder(BaseCallback.class, calls)).postShopRequest(http, type);
        AppHost.await(() -> AppHost.last(calls, "onSuccess") != null || AppHost.last(calls, "showErrorInfo") != null);
        Object[] success = AppHost.last(calls, "onSuccess");
        // On an error the message argument is returned, so a caller that casts the result to a
        // bean gets a ClassCastException.
        return success != null ? success[1] : AppHost.last(calls, "showErrorInfo")[2];
    }

    private Object addAddress(String name) throws Exception {
        ShopHttp http = new ShopHttp();
        http.setMem_name(name);
        http.setMem_mobile("13900001111");
        http.setAddress("建国路88号");
        // Province, city and district are given as numeric region codes, and the request goes out
        // as type 5.
        http.setMem_province(110000);
        http.setMem_city(110100);
        http.setMem_area(110105);
        return shop(http, 5);
    }

    @SuppressWarnings("unchecked")
    private List<MoliAddressBean> addresses() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        BaseUser page = new BaseUser();
        page.setPages(1);
        // Requests page 1 with type 15. Element 0 of the answer is skipped, and the rest are the
        // addresses in the order the server sent them.
        new CalroviaUserPresenter(app, AppHost.recorder(BaseCallback.class, calls)).fetchData(page, 15);
        AppHost.await(() -> AppHost.last(calls, "onSuccess") != null);
        List<Object> list = (List<Object>) AppHost.last(calls, "onSuccess")[1];
        return (List<MoliAddressBean>) (List<?>) list.subList(1, list.size());
    }

    @Test
    public void productBoughtToANewAddressStaysUnpaidAfterThePaymentStandIn() throws Exception {
        AppHost.signIn("13800003001");
        addAddress("王芳");
        ShopHttp buy = new ShopHttp();
        buy.setProduct_id("2");
        buy.setNumber(2);
        // Type 2 with product 2 and quantity 2 answers a two-element list. Element 0 is the order
        // to verify, priced 398, and element 1 is the shipping address, which is the one just
        // added.
        List<?> order = (List<?>) shop(buy, 2);
        MoliVerifyOrderBean verify = (MoliVerifyOrderBean) order.get(0);
        assertEquals("398", verify.getPrice());
        assertEquals("王芳", ((MoliAddressBean) order.get(1)).getMem_name());

        Bundle extras = new Bundle();
        extras.putSerializable("orderBean", verify);
        extras.putSerializable("addressBean", (MoliAddressBean) order.get(1));
        Activity confirm = Robolectric.buildActivity(MoliVerifyOrder.class,
                new Intent(app, MoliVerifyOrder.class).putExtras(extras)).setup().get();
        // Alipay is chosen before buying. The buy tap must show "支付失败" as a toast and still start
        // the order detail, carrying the same order id.
        confirm.findViewById(R.id.rl_alipay).performClick();
        confirm.findViewById(R.id.tv_verify_buy).performClick();
        AppHost.await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(confirm).getNextStartedActivity();
        assertEquals(verify.getOrderid(), detail.getStringExtra("orderid"));

        Activity details = Robolectric.buildActivity(MoliProductOrderDetails.class, detail).setup().get();
        AppHost.await(() -> AppHost.texts(details.getWindow().getDecorView()).contains("前往支付"));
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("建国路88号"));
        ShopHttp list = new ShopHttp();
        list.setPages(1);
        // The first order in the list must be this one, with order_state 1 while it is unpaid.
        MoliPersonOrderStoreBean.OrderListBean listed =
                ((MoliPersonOrderStoreBean) shop(list, 10)).getOrderList().get(0);
        assertEquals(verify.getOrderid(), listed.getOrderid());
        assertEquals(1, listed.getOrder_state());
    }

    @Test
    public void phoneDoctorBoughtFromItsPageIsListedUnpaid() throws Exception {
        AppHost.signIn("13800003003");
        Activity product = Robolectric.buildActivity(MoliStoreProductDetails.class,
                new Intent(app, MoliStoreProductDetails.class).putExtra("product_id", 1)).setup().get();
        AppHost.await(() -> AppHost.texts(product.findViewById(R.id.tv_info)).contains("电话医生"));
        product.findViewById(R.id.tv_button_buy).performClick();
        AppHost.await(() -> shadowOf(product).peekNextStartedActivity() != null);
        assertEquals(MoliVerifyOrder.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        ShopHttp list = new ShopHttp();
        list.setPages(1);
        MoliPersonOrderStoreBean.OrderListBean listed =
                ((MoliPersonOrderStoreBean) shop(list, 10)).getOrderList().get(0);
        assertEquals("电话医生", listed.getProduct_name());
        assertEquals(1, listed.getOrder_state());

        Activity orders = Robolectric.buildActivity(MoliPersonOrderCollects.class).setup().get();
        // The order tabs are siblings of tv_store_order. The tab whose whole text is "电话医生\n" is
        // clicked to switch the pager.
        ViewGroup tabs = (ViewGroup) orders.findViewById(R.id.tv_store_order).getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppHost.texts(tabs.getChildAt(i)).equals("电话医生\n")) {
                tabs.getChildAt(i).performClick();
            }
        }
        ViewPager pager = orders.findViewById(R.id.vPager);
        // The fragment that getItem returns for the current page must get a view that lists the
        // bought product.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        AppHost.await(() -> page.getView() != null && AppHost.texts(page.getView()).contains("电话医生"));
    }

    @Test
    public void quantityTakenToTheStockAndLoweredCanBeRaisedAgain() throws Exception {
        AppHost.signIn("13800003005");
        Activity product = Robolectric.buildActivity(MoliStoreProductDetails.class,
                new Intent(app, MoliStoreProductDetails.class).putExtra("product_id", 3)).setup().get();
        AppHost.await(() -> AppHost.texts(product.findViewById(R.id.tv_info)).contains("智能手环"));
        product.findViewById(R.id.tv_button_buy).performClick();
        // Buying opens the quantity popup, which is reached through the application shadow's
        // latest popup window.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        View add = popup.findViewById(R.id.iv_add_goods);
        // Fifty-one taps on add and then one on cut must leave 49. This means the count stops at
        // 50 on the way up, and the add button must be enabled again after the cut.
        for (int i = 0; i <= 50; i++) {
            add.performClick();
        }
        popup.findViewById(R.id.iv_cut_goods).performClick();
        assertEquals("49", ((TextView) popup.findViewById(R.id.tv_goods_num)).getText().toString());
        assertTrue(add.isEnabled());
    }

    @Test
    public void addressAddedSetAsDefaultAndDeleted() throws Exception {
        AppHost.signIn("13800003002");
        Activity form = Robolectric.buildActivity(MoliAddGoodsAddress.class,
                new Intent(app, MoliAddGoodsAddress.class).putExtra("data_type", "0")).setup().get();
        ((EditText) form.findViewById(R.id.et_number)).setText("13900001111");
        // Saving with only the phone filled in must show "姓名" as a toast. The counts later in the
        // test confirm that this added no address.
        form.findViewById(R.id.titlebar_tv_menu).performClick();
        assertEquals("姓名", ShadowToast.getTextOfLatestToast());

        addAddress("王芳");
        addAddress("李雷");
        // The first address added becomes the default, marked "1".
        List<MoliAddressBean> two = addresses();
        assertEquals("1", two.get(0).getIsdefault());
        ShopHttp second = new ShopHttp();
        second.setId(two.get(1).getId());
        // Type 6 on the second address's id makes it the default. The list keeps its order while
        // the flags swap: index 1 now carries "1" and index 0 carries "2".
        shop(second, 6);
        assertEquals("1", addresses().get(1).getIsdefault());
        assertEquals("2", addresses().get(0).getIsdefault());

        // Type 7 deletes that same address. The one left is the first one added, and it gets the
        // default flag "1" back.
        assertNotNull(shop(second, 7));
        List<MoliAddressBean> left = addresses();
        assertEquals(1, left.size());
        assertEquals("王芳", left.get(0).getMem_name());
        assertEquals("1", left.get(0).getIsdefault());
    }

    @Test
    public void addressFromItsFormWithThePickersPresetRegionIsListed() throws Exception {
        AppHost.signIn("13800003004");
        Activity form = Robolectric.buildActivity(MoliAddGoodsAddress.class,
                new Intent(app, MoliAddGoodsAddress.class).putExtra("data_type", "0")).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) form.findViewById(R.id.et_number)).setText("13900001111");
        ((EditText) form.findViewById(R.id.et_address)).setText("建国路88号");
        // the picker shows once the regions have come (a tap before that loads them)
        AppHost.await(() -> {
            // The location tap is repeated inside the wait until a popup window exists.
            form.findViewById(R.id.tv_location).performClick();
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        // Submitting the picker without changing it keeps its preset region, which the saved
        // address must carry as area 110101.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.submit).performClick();
        form.findViewById(R.id.titlebar_tv_menu).performClick();
        AppHost.await(form::isFinishing);
        MoliAddressBean listed = addresses().get(0);
        assertEquals("王芳", listed.getMem_name());
        assertEquals("110101", listed.getMem_area());
    }
}
