/*
 * Exercises home services, package ordering with SMS verification, the insurance screens and the
 * phone-consult tile against the AppHost.server() rule. Some steps go through presenters and some
 * through Robolectric screens. AppHost.recorder records presenter callbacks into calls, and await
 * polls that list by callback name, returning the latest matching entry. Tests read an entry's
 * elements from index 1 on as the callback's values. calls.clear() between steps keeps a later
 * await from matching an older answer with the same name.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliPackageBean;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.presenter.OrderPresenter;
import com.zc.molihealth.ui.presenter.PlanTaskPresenter;
import com.zc.molihealth.ui.view.OrderCallback;
import com.zc.molihealth.ui.view.PlanCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Blocks until a call with this name has been recorded, then returns the latest such call, not
     * the first.
     */
    private Object[] await(String name) throws Exception {
        AppHost.await(() -> AppHost.last(calls, name) != null);
        return AppHost.last(calls, name);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeServicesListAndAPackageOrderedStaysUnpaidWhenTheSmsBillingAnswers() throws Exception {
        AppHost.signIn("13800004001");
        PlanTaskPresenter home = new PlanTaskPresenter(app, AppHost.recorder(PlanCallback.class, calls));
        home.loadHome(false);
        // In the home answer, the second value is a list whose element 1 is the service menu. That
        // menu's entry 1 must be "电话医生" with can_use set to 1.
        List<MoliMenuBean> menu = (List<MoliMenuBean>) ((List<?>) await("onSuccess")[1]).get(1);
        assertEquals("电话医生", menu.get(1).getService_name());
        assertEquals(1, menu.get(1).getCan_use());
        home.loadDoctorConsult();
        assertEquals(1, ((MoliPackageBean) await("onPlanSaved")[1]).getProduct_id());
        // The list is cleared so the next await waits for the products answer, rather than
        // returning the home load's earlier onSuccess.
        calls.clear();
        home.loadProducts(9); // a product type that the shop has none of
        // A product type with nothing in it must succeed with a null value.
        assertNull(await("onSuccess")[1]);

        calls.clear();
        OrderPresenter order = new OrderPresenter(app, AppHost.recorder(OrderCallback.class, calls));
        order.loadProfile();
        MoliProductBean product = (MoliProductBean) await("onSuccess")[1];
        assertEquals("沃健康套餐", product.getPackage_name());
        order.createOrder(product);
        String orderNo = ((MoliOrderInfoBean) await("onOrderCreated")[1]).getId();
        // The sign-in SMS code is kept so the wait below only passes once a new code has been sent
        // for this order.
        String signInCode = AppHost.lastSms();
        order.sendSmsCode();
        AppHost.await(() -> !signInCode.equals(AppHost.lastSms()));
        order.submitVerificationCode(orderNo, AppHost.lastSms());
        // The fresh code is submitted, but the answer must still be an error whose third value
        // contains "未支付". The detail screen then shows the order as "支付失败".
        assertTrue(((String) await("showErrorInfo")[2]).contains("未支付"));

        Activity detail = Robolectric.buildActivity(MoliOrderDetails.class,
                new Intent(app, MoliOrderDetails.class).putExtra("orderNo", orderNo)).setup().get();
        AppHost.await(() -> AppHost.texts(detail.findViewById(R.id.tv_product_name)).contains("沃健康套餐"));
        assertTrue(AppHost.texts(detail.findViewById(R.id.tv_orderstate)).contains("支付失败"));
    }

    @Test
    public void insuranceBannerOfTheHomeTabOpensTheInsuranceScreen() throws Exception {
        AppHost.signIn("13800004003");
        View banner = AppHost.openMain().findViewById(R.id.convenientBanner);
        Intent opened = null;
        // the banner turns a page every 5 s; the insurance offer is one of its pages
        for (int turn = 0; turn < 4 && opened == null; turn++) {
            // Each turn advances the main looper 5 s, taps the banner and drains every started
            // intent, keeping any that targets MoliInsurance. The loop allows four turns for the
            // banner to reach that page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            banner.performClick();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened = new ComponentName(app, MoliInsurance.class).equals(next.getComponent()) ? next : opened;
            }
        }
        assertNotNull(opened);
    }

    @Test
    public void insuranceTakenFromItsScreenIsListedAsMine() throws Exception {
        AppHost.signIn("13800004002");
        Activity insurance = Robolectric.buildActivity(MoliInsurance.class).setup().get();
        ((EditText) insurance.findViewById(R.id.et_insurance_username)).setText("张伟");
        ((EditText) insurance.findViewById(R.id.et_insurance_sfz)).setText("11010519491231002X");
        ((EditText) insurance.findViewById(R.id.et_insurance_phone)).setText("13800004002");
        ((EditText) insurance.findViewById(R.id.et_insurance_tphone)).setText("13800004003");
        ((CheckBox) insurance.findViewById(R.id.cb_insurance)).setChecked(true);
        // The terms checkbox is ticked before submitting. Success is recognised only by the
        // toast's "投保成功" prefix.
        insurance.findViewById(R.id.bt_custom).performClick();
        AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("投保成功"));

        Activity mine = Robolectric.buildActivity(MoliMyInsurance.class).setup().get();
        AppHost.await(() -> AppHost.texts(mine.getWindow().getDecorView()).contains("被保人：张伟"));
        // The policy number is matched only by its "MLBX" prefix.
        assertTrue(AppHost.texts(mine.getWindow().getDecorView()).contains("保单号：MLBX"));
    }

    @Test
    public void phoneConsultingOfTheHomeTabOpensItsProductWhileUnpaid() throws Exception {
        AppHost.signIn("13800004004");
        View tile = AppHost.openMain().findViewById(R.id.rl_calldoctor);
        assertTrue(AppHost.texts(tile).contains("电话咨询"));
        tile.performClick();
        // A one-element array holds the match so the lambda can assign to it. Each poll drains the
        // started intents until one targets MoliStoreProductDetails, whose product_id must be 5.
        Intent[] opened = {null};
        AppHost.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened[0] = new ComponentName(app, MoliStoreProductDetails.class).equals(next.getComponent()) ? next : opened[0];
            }
            return opened[0] != null;
        });
        assertEquals(5, opened[0].getIntExtra("product_id", 0));
    }

    @Test
    public void insuranceTermsOpenAsThePdfTheServerHolds() throws Exception {
        AppHost.signIn("13800004005");
        Activity insurance = Robolectric.buildActivity(MoliInsurance.class).setup().get();
        TextView info = insurance.findViewById(R.id.tv_insurance_info);
        int at = info.getText().toString().indexOf("《保险条款》");
        // Takes the clickable span covering the first character of "《保险条款》" in the info text.
        ClickableSpan terms = ((Spanned) info.getText()).getSpans(at, at + 1, ClickableSpan.class)[0];
        // a tap before the offer has come does nothing
        AppHost.await(() -> {
            // The tap is repeated on every poll until one of them starts an activity.
            terms.onClick(info);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The started intent opens MoliPdf, and the test passes once its empty layout is no longer
        // shown.
        Activity pdf = Robolectric.buildActivity(MoliPdf.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AppHost.await(() -> !pdf.findViewById(R.id.empty_layout).isShown());
    }
}
