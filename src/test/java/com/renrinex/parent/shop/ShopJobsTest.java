/*
 * Runs the parent app's shop flows. One test buys a VIP product for the second child, starting
 * from a locked exam analysis; the other manages orders in the parent's order list. Both check the
 * screens reached and the AddOrder, OrderBack, DeleteOrder and GetOrderList requests, including
 * that paying leaves an order unpaid on the pay screen. The helper last reads one request
 * parameter as a string, so the child switch can be polled until a Home request carries the new
 * student number.
 */
package com.renrinex.parent.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.goods.GoodsBuyActivity;
import com.renrinex.parent.goods.GoodsOrderActivity;
import com.renrinex.parent.goods.GoodsShowActivity;
import com.renrinex.parent.goods.GoodsStudentActivity;
import com.renrinex.parent.order.OrderDetailsActivity;
import com.renrinex.parent.person.PersonOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** Buying the VIP product for a child and the parent's orders; the platform answers every payment unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void buyTheVipForTheChildWhoIsNotVipAndTheOrderStaysUnpaid() throws Exception {
        // buy VIP: closed exam analysis -> product -> pick the child -> order with address -> pay (unpaid)
        Host.start(Host.PARENT);
        Host.request("Parents_Home.Home");
        Host.tap(R.id.img_tab_user_head);
        Host.text("李小红");
        // Choosing the other child reloads the home. The wait passes once a Home request carries
        // student_number 20190102, and last's empty-string fallback keeps equals off a null value.
        assertTrue(Host.until(() -> last("Parents_Home.Home", "student_number").equals("20190102")));
        Host.text("期中考试成绩已发布。");
        Host.await(ExaminationScoreActivity.class);
        assertTrue(Host.screen(), Host.shows("李小红家长，您好"));
        Host.tap(R.id.lin_rank);
        // Without VIP, the rank tap shows the toast and leads on to the product page.
        assertTrue(Host.toast("开通VIP后可查看成绩分析"));
        Host.await(GoodsShowActivity.class);
        assertEquals("G1", Host.request("Product_ProductInfo.GetProductInfo").params.get("product_identity"));
        assertTrue(Host.screen(), Host.shows("成绩分析VIP"));
        Host.tap(R.id.tv_goods_go);
        // The one-year term gives the price ¥98.00 in the dialog and the remarks value 一年 sent
        // with the order.
        Host.text("一年");
        assertTrue(Host.screen(), Host.shows("¥98.00"));
        Host.tap(R.id.tv_goods_go_dialog);

        Host.await(GoodsStudentActivity.class);
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请选择学生"));
        // The checkbox of the list's second row, index 1, is tapped directly. Its student number,
        // 20190102, then appears on the order.
        Host.tap(((ViewGroup) Host.find(R.id.ryr_student)).getChildAt(1).findViewById(R.id.cbox_binding));
        Host.tap(R.id.tv_bar_right);
        Host.await(GoodsOrderActivity.class);
        // The receiver shown here belongs to address A1, which is sent as address_identity.
        assertTrue(Host.screen(), Host.shows("20190102") && Host.shows("时长:一年") && Host.shows("收货人:李建华"));
        Host.tap(R.id.tv_order_detail);
        assertTrue(Host.toast("订单已提交"));
        SchoolApiServer.Request order = Host.request("Product_ProductInfo.AddOrder");
        assertEquals("20190102", order.params.get("student_number"));
        assertEquals("一年", order.params.get("remarks"));
        assertEquals("A1", order.params.get("address_identity"));

        Host.await(GoodsBuyActivity.class);
        assertTrue(Host.screen(), Host.shows("98.00"));
        Host.tap(R.id.tv_order_buy);
        // Payment comes back unpaid, so the toast shows, OrderBack names the new order O1003, and
        // the pay screen stays.
        assertTrue(Host.toast("订单未支付"));
        assertEquals("O1003", Host.request("Product_ProductInfo.OrderBack").params.get("orderid"));
        Host.await(GoodsBuyActivity.class);
    }

    @Test
    public void myOrdersWithDetailPayDeleteAndTheSecondPage() throws Exception {
        // my orders: a detail, paying an unpaid order (stays unpaid), deleting it, the second page
        Host.start(Host.PARENT);
        Host.request("Parents_Home.Home");
        Host.tap(R.id.rl_user);
        Host.text("我的订单");
        Host.await(PersonOrderActivity.class);
        assertTrue(Host.screen(), Host.shows("成绩分析VIP") && Host.shows("待支付") && Host.shows("¥45.00"));
        Host.text("课外阅读套装");
        Host.await(OrderDetailsActivity.class);
        assertTrue(Host.screen(), Host.shows("已支付") && Host.shows("顺丰 SF1002") && Host.shows("2026-08-20 09:05"));
        Host.back();

        Host.text("成绩分析VIP");
        Host.await(OrderDetailsActivity.class);
        assertTrue(Host.screen(), Host.shows("待支付") && Host.shows("李小红"));
        // Paying from the detail goes through the same pay screen as a new purchase. It also ends
        // unpaid, reported for O1001.
        Host.tap(R.id.tv_order_pay);
        Host.await(GoodsBuyActivity.class);
        Host.tap(R.id.tv_order_buy);
        assertTrue(Host.toast("订单未支付"));
        assertEquals("O1001", Host.request("Product_ProductInfo.OrderBack").params.get("orderid"));
        Host.back();

        Host.await(PersonOrderActivity.class);
        Host.text("成绩分析VIP");
        Host.await(OrderDetailsActivity.class);
        // Checked absent first, so the check after the tap shows the delete tap itself sent the
        // request.
        assertNull(Host.request("Product_ProductInfo.DeleteOrder"));
        Host.tap(R.id.tv_order_delete);
        assertTrue(Host.toast("订单已删除"));
        assertEquals("O1001", Host.request("Product_ProductInfo.DeleteOrder").params.get("orderid"));
        Host.await(PersonOrderActivity.class);

        // Pulling for more asks for page 2, whose rows must then show.
        Host.more(R.id.refresh);
        assertTrue(Host.screen(), Host.shows("校服") && Host.shows("已失效"));
        assertEquals("2", Host.request("Product_ProductInfo.GetOrderList").params.get("page"));
    }

    /**
     * Returns the named parameter of the recorded request for service, or an empty string when
     * that parameter is absent. Checked exceptions from Host.request are wrapped unchecked, so
     * last can be called inside the Host.until lambda.
     */
    private static String last(String service, String param) {
        try {
            String value = Host.request(service).params.get(param);
            return value == null ? "" : value;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
