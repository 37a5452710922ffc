/*
 * Checks the app's helper rules under Robolectric without opening any screen: preference defaults
 * and sharing, DES round trips, device ids, tracking-parameter arrays, ping callbacks, enum
 * lookups and fastjson serialisation of Server. The tests need no order among themselves; each
 * reads or writes only the shared application context, its preferences and secure settings. The
 * enum test reads /backend/seed.json from the test classpath, so every icon named there must match
 * a NodeIconEnum constant or a ProductIconEnum key.
 */
package cn.hg.dovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.util.DesUtil;
import com.solrodor.common.util.DeviceUtils;
import com.solrodor.common.util.PreferencesUtils;
import com.solrodor.common.vpn.VpnDotParams;
import com.solrodor.common.vpn.VpnDotParamsKeyEnum;
import com.solrodor.common.vpn.VpnDotParamsTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.enums.NodeIconEnum;
import cn.hg.dovpn.enums.ProductIconEnum;
import cn.hg.dovpn.enums.RewardStateEnum;
import cn.hg.dovpn.enums.VipIconEnum;
import cn.hg.dovpn.enums.VipIconGreyEnum;
import cn.hg.dovpn.job.ping.PingJob;
import cn.hg.dovpn.vpn.Server;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /**
     * Wrapping this context in a ContextWrapper below shows that results come from shared state
     * and not from the particular Context object.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesReadDefaultsAndKeepValuesAcrossContexts() {
        PreferencesUtils prefs = PreferencesUtils.getInstance(app);
        // Before any write, the getters without a default fall back to empty string, 0, 0L and
        // false, and the others return the default they are given.
        assertEquals("", prefs.getString("K_STR"));
        assertEquals(0, prefs.getInt("K_INT"));
        assertEquals(1, prefs.getInt("K_INT", 1));
        assertEquals(0L, prefs.getLong("K_LONG"));
        assertEquals(7L, prefs.getLong("K_LONG", 7L));
        assertFalse(prefs.getBoolean("K_BOOL"));

        prefs.putString("K_STR", "v");
        prefs.putInt("K_INT", 5);
        prefs.putLong("K_LONG", 9L);
        prefs.putBoolean("K_BOOL", true);
        // A second instance built from a different Context object must see the stored values, and
        // a stored value beats a passed default (5, not 1; 9, not 7).
        PreferencesUtils other = PreferencesUtils.getInstance(new ContextWrapper(app));
        assertEquals("v", other.getString("K_STR"));
        assertEquals(5, other.getInt("K_INT"));
        assertEquals(5, other.getInt("K_INT", 1));
        assertEquals(9L, other.getLong("K_LONG", 7L));
        assertTrue(other.getBoolean("K_BOOL"));
    }

    @Test
    public void desRoundTripsProfileWithAppKeysAndRejectsWrongKey() throws Exception {
        String profile = "client\ndev tun\nremote 127.0.0.1 1194\n<ca>\n-----BEGIN CERTIFICATE-----\nMIIB\n</ca>\n";
        // Each key must round-trip the multi-line profile, the cipher must contain no newline and
        // no copy of the plain text, and decrypting with a different eight-character key must
        // throw.
        for (String key : new String[]{"YOUR_KEY", "DES_KEY_PLACEHOLDER"}) {
            String cipher = new DesUtil(key).encrypt(profile);
            assertFalse(cipher.contains("\n") || cipher.contains(profile));
            assertEquals(profile, new DesUtil(key).decrypt(cipher));
            assertThrows(Exception.class, () -> new DesUtil("OTHERKEY").decrypt(cipher));
        }
    }

    @Test
    public void deviceIdIsStableAndRandomCodeUsesLowercaseAndDigits() {
        String id = DeviceUtils.getDeviceId(app);
        // The failure message is the id itself, so a too-short id shows in the report.
        assertTrue(id, id.length() >= 8);
        assertEquals(id, DeviceUtils.getDeviceId(app));
        assertEquals(id, DeviceUtils.getDeviceId(new ContextWrapper(app)));

        // After the secure ANDROID_ID setting changes, getDeviceId returns the new value verbatim.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", DeviceUtils.getDeviceId(app));

        // Lengths 1, 12 and 40 run from a single character to a long code; each result must be
        // exactly n characters drawn from a-z and 0-9.
        for (int n : new int[]{1, 12, 40}) {
            assertTrue(DeviceUtils.getRandomCode(n).matches("[a-z0-9]{" + n + "}"));
        }
        // Two 16-character codes from 36 symbols collide with negligible odds, so equal codes
        // would mean the generator repeats.
        assertNotEquals(DeviceUtils.getRandomCode(16), DeviceUtils.getRandomCode(16));
    }

    @Test
    public void vpnDotParamsHoldTypeThenParamsInOrder() {
        // The built array starts with the type entry, then holds one entry per addParams call in
        // call order; the repeated MESSAGE key keeps both entries instead of replacing the first.
        JSONArray array = new VpnDotParams().addType(VpnDotParamsTypeEnum.SERVER_ERROR)
                .addParams(VpnDotParamsKeyEnum.MESSAGE, "x").addParams(VpnDotParamsKeyEnum.MESSAGE, "y").build();
        assertEquals(3, array.size());
        assertEntry(array, 0, "type", VpnDotParamsTypeEnum.SERVER_ERROR.getType());
        assertEntry(array, 1, "message", "x");
        assertEntry(array, 2, "message", "y");
    }

    @Test
    public void pingJobCallsBackOncePerAddress() throws Exception {
        // A concurrent map, because the callbacks may come from threads other than the test
        // thread.
        Map<String, List<Double>> results = new ConcurrentHashMap<>();
        // One count per address passed to executeJob.
        CountDownLatch latch = new CountDownLatch(2);
        new PingJob((ip, outTime) -> {
            results.computeIfAbsent(ip, k -> new ArrayList<>()).add(outTime);
            latch.countDown();
        }).executeJob("127.0.0.1", "node.invalid");
        // Waits up to 30 seconds for both callbacks.
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        // The extra half second lets a duplicate callback arrive, so the size checks below can
        // catch a second call for an address.
        Thread.sleep(500);
        assertEquals(2, results.size());
        assertEquals(1, results.get("127.0.0.1").size());
        // Loopback answers with a positive time; the unresolvable .invalid name must report
        // exactly 0.
        assertTrue(results.get("127.0.0.1").get(0) > 0);
        assertEquals(1, results.get("node.invalid").size());
        assertEquals(0, results.get("node.invalid").get(0), 0);
    }

    @Test
    public void enumLookupsCoverWhatServerAndScreensUse() throws Exception {
        JSONObject seed;
        // Try-with-resources closes the resource stream after the whole file is read as UTF-8.
        try (InputStream in = RulesTest.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object node : seed.getJSONArray("nodes")) {
            // valueOf throws for any name that is not a constant, so each seed icon must equal a
            // constant name exactly and map to a nonzero resource id.
            assertNotEquals(0, NodeIconEnum.valueOf(((JSONObject) node).getString("icon")).getIconRes());
        }
        for (Object group : seed.getJSONArray("groups")) {
            assertNotNull(ProductIconEnum.get(((JSONObject) group).getString("icon")));
        }
        // Levels 1 to 7 must exist in both the coloured and the grey icon tables, and level 8 must
        // not.
        for (int level = 1; level <= 7; level++) {
            assertTrue(VipIconEnum.isContain(level));
            assertNotNull(VipIconEnum.get(level));
            assertNotNull(VipIconGreyEnum.get(level));
        }
        assertFalse(VipIconEnum.isContain(8));
        // get must invert getType for every constant.
        for (BillTypeEnum type : BillTypeEnum.values()) {
            assertEquals(type, BillTypeEnum.get(type.getType()));
        }
        // Declaration order is fixed: the first constant has type 1, and the fourth is LOTTERY
        // with type 4.
        assertEquals(1, (int) BillTypeEnum.values()[0].getType());
        assertEquals(BillTypeEnum.LOTTERY, BillTypeEnum.values()[3]);
        assertEquals(BillTypeEnum.LOTTERY, BillTypeEnum.get(4));
        assertEquals(RewardStateEnum.YES, RewardStateEnum.get(3));
    }

    @Test
    public void serverSurvivesFastjsonRoundTrip() {
        Server server = new Server("Japan", "user", "pass", 3L, "cipher", "JP", "127.0.0.3");
        String json = JSON.toJSONString(server);
        // The serialised JSON must carry a vpnId key; the message shows the whole JSON on failure.
        assertTrue(json, JSON.parseObject(json).containsKey("vpnId"));
        Server back = JSON.parseObject(json, Server.class);
        assertEquals("Japan", back.getCountry());
        assertEquals("user", back.getOvpnUserName());
        assertEquals("pass", back.getOvpnUserPassword());
        assertEquals(Long.valueOf(3L), back.getVpnId());
        assertEquals("cipher", back.getVpnString());
        assertEquals("JP", back.getIcon());
        assertEquals("127.0.0.3", back.getIp());
    }

    /**
     * Checks that the element at index is an object whose "key" equals key and whose "value"
     * equals value by equals, so the value's type must match too.
     */
    private static void assertEntry(JSONArray array, int index, String key, Object value) {
        JSONObject entry = array.getJSONObject(index);
        assertEquals(key, entry.getString("key"));
        assertEquals(value, entry.get("value"));
    }
}
