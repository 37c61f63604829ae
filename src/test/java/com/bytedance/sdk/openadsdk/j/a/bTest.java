package com.bytedance.sdk.openadsdk.j.a;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class bTest {

    @Test
    public void builtJsonHoldsTheLastFieldThatWasSet() throws Exception {
        // The key decoder decodes nothing, so every key is "" and each put replaces the one before:
        // the JSON keeps the value of the last field a() writes.
        JSONObject json = b.b().b(7).a();
        assertEquals(1, json.length());
        assertEquals(7, json.getInt(""));

        assertEquals(3, b.b().b(7).a(3).a().getInt(""));
        assertEquals("tail", b.b().b(7).a(3).g("x").h("tail").a().getString(""));
    }
}
