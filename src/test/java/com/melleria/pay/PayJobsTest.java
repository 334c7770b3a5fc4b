package com.melleria.pay;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleria.MelleRiaSdk;
import com.melleria.overseas.MelleRiaOverseasManner;
import com.melleria.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Test
    public void getProductByIdsReturnsTheAskedProductsFromTheStore() {
        TestHost.startAndLogIn();
        TestHost.Result result = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(result, MelleRiaOverseasManner.AC_GET_PRODUCT_INFO,
                "[\"com.melleria.example.gems300\",\"no.such.product\"]");
        JsonObject answer = JsonParser.parseString(String.valueOf(result.await().value)).getAsJsonObject();
        System.out.println(answer);
        assertEquals("1", answer.get("status").getAsString());
        JsonArray data = answer.getAsJsonArray("data");
        assertEquals(1, data.size());
        assertEquals("com.melleria.example.gems300", data.get(0).getAsJsonObject().get("productId").getAsString());
    }
}
