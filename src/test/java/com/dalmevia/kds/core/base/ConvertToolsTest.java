/*
 * Checks the JSON shapes ConvertTools builds for account, order and product results, on the plain
 * JVM without Robolectric. The payload sits under result or in an orders or products array, and a
 * null user or order list leaves its key out.
 */
package com.dalmevia.kds.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.social.FFSocialUser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class ConvertToolsTest {
    @Test
    public void accountOrderAndProductResultsTakeTheirShapes() throws Exception {
        ConvertTools tools = ConvertTools.getInstance();
        FFUserInfo user = new FFUserInfo();
        user.setUserId("u7");
        user.setSessionKey("sk");
        FFSocialUser email = new FFSocialUser();
        email.id = "e1";
        // The bind info registered under type 102 shows up as an "email" object that carries the
        // type.
        user.setBindInfo(102, email);
        JSONObject account = tools.formatUserInfoResult(1, 0, "ok", user);
        JSONObject userJson = account.getJSONObject("result").getJSONObject("user");
        assertEquals("u7", userJson.getString("uId"));
        assertEquals(102, userJson.getJSONObject("email").getInt("type"));
        // With no game params set, gameParams is still written, as an empty object.
        assertEquals("{}", userJson.getJSONObject("gameParams").toString());
        assertFalse(tools.formatUserInfoResult(1, -1, "no", null).getJSONObject("result").has("user"));

        FFOrder order = new FFOrder();
        order.setOrderId("o1");
        order.setAmount(6f);
        JSONObject paid = tools.formatOrder(2, 0, "ok", order);
        assertEquals(2, paid.getInt("type"));
        assertEquals("o1", paid.getJSONObject("result").getJSONObject("order").getString("orderId"));
        JSONObject orders = tools.formatOrders(0, "ok", Collections.singletonList(order));
        // The float amount 6f reads back as the double 6.0.
        assertEquals(6.0, orders.getJSONArray("orders").getJSONObject(0).getDouble("amount"), 0);
        // Comparing the whole text pins both the missing orders key and the code-then-message
        // order.
        assertEquals("{\"code\":0,\"message\":\"ok\"}", tools.formatOrders(0, "ok", null).toString());

        FFProduct product = new FFProduct();
        product.setProductId("p1");
        product.setPrice("¥6");
        JSONObject products = tools.formatProducts(0, "ok", Collections.singletonList(product));
        // The price text passes through unchanged, currency sign included.
        assertEquals("¥6", products.getJSONArray("products").getJSONObject(0).getString("price"));
    }
}
