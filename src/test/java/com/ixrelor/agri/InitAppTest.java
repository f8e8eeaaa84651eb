package com.ixrelor.agri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The signing of requests, as the screens put "sign" into their params and build their URLs. */
@RunWith(RobolectricTestRunner.class)
public class InitAppTest {
    private final InitApp app = (InitApp) RuntimeEnvironment.getApplication();

    private static Map<String, String> params() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("user_id", "1001");
        map.put("access_token", "t0k");
        map.put("product_type", "8");
        map.put("keyword", "玉米 价格");
        return map;
    }

    @Test
    public void theSignCoversTheMapAsItStandsAndChangesWithAnyValue() {
        Map<String, String> map = params();
        String sign = app.signParams(map);
        assertTrue(sign.matches("[0-9a-f]{32}"));

        // The same entries put in another order sign the same.
        Map<String, String> reordered = new HashMap<String, String>();
        reordered.put("keyword", "玉米 价格");
        reordered.put("product_type", "8");
        reordered.put("access_token", "t0k");
        reordered.put("user_id", "1001");
        assertEquals(sign, app.signParams(reordered));

        // Any value, any key, an added entry: another sign.
        for (String key : map.keySet()) {
            Map<String, String> changed = params();
            changed.put(key, map.get(key) + "1");
            assertNotEquals(key, sign, app.signParams(changed));
        }
        Map<String, String> added = params();
        added.put("page", "1");
        assertNotEquals(sign, app.signParams(added));
        Map<String, String> renamed = params();
        renamed.put("userid", renamed.remove("user_id"));
        assertNotEquals(sign, app.signParams(renamed));

        // The points pages are signed with their own key.
        assertNotEquals(sign, app.signParamsTertiary(map));

        // Signing leaves the map as it was, for the caller to put "sign" into.
        assertEquals(params(), map);
    }

    @Test
    public void urlsCarryTheParamsAndTheSignOnlyWhenAsked() {
        Map<String, String> map = params();
        String base = "https://mapi.example/agri/5.0/search_subscribe_pro_list?";

        String plain = InitApp.buildSignedUrl(base, map, false);
        assertEquals(base + "user_id=1001&access_token=t0k&product_type=8&keyword=玉米 价格", plain);

        String signed = InitApp.buildSignedUrl(base, map, true);
        assertEquals(plain + "&sign=" + app.signParams(map), signed);

        String tertiary = InitApp.buildSignedUrlTertiary(base, map, true);
        assertEquals(plain + "&sign=" + app.signParamsTertiary(map), tertiary);

        // No params: the base alone, or the base with the sign of nothing.
        Map<String, String> none = new HashMap<String, String>();
        assertEquals(base, InitApp.buildSignedUrl(base, none, false));
        assertEquals(base + "sign=" + app.signParams(none), InitApp.buildSignedUrl(base, none, true));
        assertFalse(InitApp.buildSignedUrl(base, map, false).contains("sign="));
    }

    @Test
    public void anUploadFormIsSignedOverItsTextFieldsWhateverTheyHold() {
        // PublishBusinessNewsActivity signs its form before it adds the pictures.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("userid", "1001");
        fields.put("producttype", "8");
        fields.put("Access_Token", "t0k");
        fields.put("title", "收购玉米");
        fields.put("content", "价格=1.2元/斤&量大从优");
        RequestParams form = new RequestParams();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            form.put(e.getKey(), e.getValue());
        }
        assertEquals(app.signParams(fields), app.createSign(form));

        form.put("content", "价格=1.3元/斤&量大从优");
        assertNotEquals(app.signParams(fields), app.createSign(form));
    }
}
