/*
 * Robolectric tests that drive the home screen against the local BackendServer, tapping views,
 * letting the app's loopers run through AppDriver, and then checking the connect text,
 * OpenVPNService's status and the server the app saved in preferences. The helpers share the main
 * and level fields, so openHome (or the manual launch in serverListWithNoSavedNodeChecksFirstNode)
 * must run before any helper that reads main. A node is chosen in a NodeActivity built from the
 * intent home started, and its outcome is handed back to main through
 * shadowOf(main).receiveResult. Tests change the backend account (resource, cost) or the app's
 * DataCenter to steer connect failures, level-ups and the end of the balance.
 */
package cn.hg.dovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.solrodor.common.bean.Node;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.util.DesUtil;
import com.solrodor.common.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import backend.BackendServer;
import cn.hg.dovpn.activity.LevelActivity;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.NodeActivity;
import cn.hg.dovpn.activity.StartActivity;
import cn.hg.dovpn.vpn.Server;
import de.blinkt.openvpn.core.OpenVPNService;

/** Connect and disconnect, the server list and node switch, the heartbeat and the level screen. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest extends AppTestBase {

    /**
     * Home activity under test, set by openHome or by the manual launch and read by nearly every
     * helper.
     */
    private MainActivity main;
    /**
     * Set only by levelSpan, so tests can still inspect the level screen after it returns.
     */
    private LevelActivity level;

    /** Home from the launcher, past the guide. */
    private void openHome() {
        main = AppDriver.launchHome();
        main.findViewById(R.id.tv_goto_main).performClick();
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView; any other view type throws ClassCastException here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shows(int string) {
        // Polls until tv_connect equals the given string resource and returns runUntil's outcome,
        // so callers assert on it rather than on a single snapshot.
        return AppDriver.runUntil(() -> text(main, R.id.tv_connect).equals(main.getString(string)));
    }

    /** Taps after half a second of real time, which the app's fast-click guard needs. */
    private void tap(int id) {
        // Running the app first lets the guard's interval pass, so two taps in a row in one test
        // both register.
        AppDriver.run(2500);
        main.findViewById(id).performClick();
    }

    /** If the system asked for VPN consent, the user allows it (and the system remembers). */
    private void grantIfAsked() {
        ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        // Only a pending start for result with request code 1 is treated as the consent request;
        // any other is left in the queue.
        if (asked != null && asked.requestCode == 1) {
            // Takes the recorded intent off the queue and answers RESULT_OK, as a user accepting
            // the dialog.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            // With a null prepare result, later VpnService.prepare calls report that no consent is
            // needed, so a second connect in the same test goes straight through.
            ShadowVpnService.setPrepareResult(null);
        }
    }

    private void tapVpn() {
        tap(R.id.iv_vpn);
        grantIfAsked();
    }

    private void connect() {
        tapVpn();
        assertTrue(shows(R.string.main_004));
    }

    private BackendServer.Account account() {
        // Finds the backend account by the user token the app stored after login, so tests change
        // the very state the app's requests are answered from.
        return BackendServer.account(PreferencesUtils.getInstance(main).getString("SP_KEY_USER_TOKEN"));
    }

    private Server saved() {
        return JSON.parseObject(PreferencesUtils.getInstance(main).getString("SP_KEY_VPN_SERVER"), Server.class);
    }

    private static String profile(Server server) throws Exception {
        // Decrypts the saved vpnString with the same DesUtil key this test encrypts with, giving
        // the profile text that tests search for "remote <ip>".
        return new DesUtil("YOUR_KEY").decrypt(server.getVpnString());
    }

    /** Opens the server list from home and waits for its area groups (the backend's three). */
    private ExpandableListView openNodes() {
        tap(R.id.ll_node);
        // Robolectric only records the started intent, so the NodeActivity is built from it here.
        NodeActivity nodes = Robolectric.buildActivity(NodeActivity.class, AppDriver.nextStarted(NodeActivity.class)).setup().get();
        ExpandableListView list = nodes.findViewById(R.id.elv_area);
        // The adapter is set only after the list loads, so it must be polled before its groups are
        // counted.
        assertTrue(AppDriver.runUntil(() -> list.getExpandableListAdapter() != null));
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        return list;
    }

    /** Taps in the server list a node other than the saved one, hands the result to home and returns the node. */
    private Node chooseOtherNode() {
        ExpandableListView list = openNodes();
        NodeActivity nodes = (NodeActivity) list.getContext();
        // A saved id of 1 gives group 1 and any other id gives group 0; the first child of that
        // group is taken as a node other than the saved one.
        int group = saved().getVpnId() == 1 ? 1 : 0;
        Node node = (Node) list.getExpandableListAdapter().getChild(group, 0);
        tapChild(list, group, 0);
        assertTrue(nodes.isFinishing());
        // Passes NodeActivity's own intent together with the result code it set, which is how home
        // receives the choice.
        shadowOf(main).receiveResult(nodes.getIntent(), shadowOf(nodes).getResultCode(), null);
        return node;
    }

    /** Expands the group and taps its child, as a user does in the server list. */
    private static void tapChild(ExpandableListView list, int group, int child) {
        // A child of a collapsed group has no flat row, so the group is expanded before its
        // position is looked up.
        list.expandGroup(group);
        // The packed (group, child) position becomes the flat row that performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        openHome();
        connect();
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        // The profile fetched for the saved node names that node's ip as its remote.
        assertTrue(profile(saved()).contains("remote " + saved().getIp()));
        tapVpn();
        assertTrue(shows(R.string.main_007));
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
    }

    @Test
    public void profileTheEngineRefusesGivesConnectError() throws Exception {
        openHome();
        // The server that home holds is reached by reflection and given an encrypted text that is
        // not a profile, so the engine, and not the backend, is what fails.
        java.lang.reflect.Field server = MainActivity.class.getDeclaredField("vpnServer");
        server.setAccessible(true);
        ((Server) server.get(main)).setVpnString(new DesUtil("YOUR_KEY").encrypt("not an OpenVPN profile"));
        tapVpn();
        assertTrue(shows(R.string.main_005));
        assertNotEquals("CONNECTED", OpenVPNService.getStatus());
    }

    @Test
    public void refusedProfileGivesConnectErrorAndThirdOffersOtherNode() {
        openHome();
        // The account's balance is zeroed, so every attempt is expected to end in main_005.
        account().resource = 0;
        for (int i = 1; i <= 3; i++) {
            if (i == 2) {
                // On the second attempt the cert request fails with -1 (a transport failure)
                // instead of returning the backend's error status.
                BackendServer.failNext("/vpn/cert", -1);
            }
            tapVpn();
            // Right after the tap the text is main_006, before the failure arrives.
            assertEquals(main.getString(R.string.main_006), text(main, R.id.tv_connect));
            assertTrue(shows(R.string.main_005));
        }
        // A fourth tap, after three failures, shows the dialog whose message is
        // node_update_dialog_001 rather than connecting.
        tap(R.id.iv_vpn);
        assertEquals(main.getString(R.string.node_update_dialog_001),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void serverListChoiceBecomesHomeNodeAndConnects() {
        openHome();
        Node node = chooseOtherNode();
        // Choosing a node starts a connection from home, so consent may be requested here.
        grantIfAsked();
        assertEquals(node.getId(), saved().getVpnId());
        assertEquals(node.getName(), text(main, R.id.tv_node_name));
        assertTrue(shows(R.string.main_004));
    }

    @Test
    public void nodeChosenWhileConnectedBecomesConnectedNode() throws Exception {
        openHome();
        connect();
        Node node = chooseOtherNode();
        // Both the new name and a fetched vpnString are awaited, because switching while connected
        // loads the new node's profile.
        assertTrue(AppDriver.runUntil(() -> node.getName().equals(text(main, R.id.tv_node_name)) && saved().getVpnString() != null));
        assertTrue(shows(R.string.main_004));
        assertTrue(profile(saved()).contains("remote " + node.getIp()));
    }

    @Test
    public void serverListWithNoSavedNodeChecksFirstNode() {
        BackendServer.start();
        // The suggest-list failure leaves the app with no saved server, which this test needs.
        BackendServer.failNext("/vpn/suggest/list", 500);
        AppDriver.boot();
        Robolectric.buildActivity(StartActivity.class, AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName())).setup();
        main = Robolectric.buildActivity(MainActivity.class, AppDriver.nextStarted(MainActivity.class)).setup().get();
        AppDriver.run(2000);
        // No server is saved, so the preference reads as an empty string.
        assertEquals("", PreferencesUtils.getInstance(main).getString("SP_KEY_VPN_SERVER"));
        ExpandableListView area = openNodes();
        NodeActivity nodes = (NodeActivity) area.getContext();
        // The orientation tab has its own list and adapter, which load separately.
        nodes.findViewById(R.id.rb_tab_orientation).performClick();
        ExpandableListView orientation = nodes.findViewById(R.id.elv_orientation);
        assertTrue(AppDriver.runUntil(() -> orientation.getExpandableListAdapter() != null));
        // With nothing saved, the first node of each list is the checked one.
        assertTrue(((Node) area.getExpandableListAdapter().getChild(0, 0)).isChecked());
        assertTrue(((Node) orientation.getExpandableListAdapter().getChild(0, 0)).isChecked());
        // with no node saved a tap on either list chooses; an icon with no art shows no icon
        Node node = (Node) orientation.getExpandableListAdapter().getChild(0, 1);
        node.setIcon("XX");
        orientation.getExpandableListAdapter().getChildView(0, 1, false, null, orientation);
        // A tap on the first list does not finish the screen; only the second tap does, as the
        // next assertion checks.
        tapChild(area, 0, 0);
        tapChild(orientation, 0, 1);
        assertTrue(nodes.isFinishing());
        shadowOf(main).receiveResult(nodes.getIntent(), shadowOf(nodes).getResultCode(), null);
        assertEquals(node.getName(), text(main, R.id.tv_node_name));
    }

    @Test
    public void heartbeatRaisesLevelThenStopsWhenBalanceUsedUp() {
        openHome();
        connect();
        // 2048 MB of use is the backend state that the next heartbeat report picks up.
        account().cost = 2048;
        // Advances the main looper by 60 seconds so that delayed work posted there, such as the
        // heartbeat, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The message is upgrade_level_dialog_002 followed by the new level number, 2.
        assertEquals(main.getString(R.string.upgrade_level_dialog_002) + 2,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(2, PreferencesUtils.getInstance(main).getInt("SP_KEY_USER_LEVEL"));
        // With no flow left in DataCenter, the next heartbeat is expected to disconnect.
        DataCenter.getInstance(main).setResourceFlows(0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shows(R.string.main_007));
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertEquals("0.00 MB", text(main, R.id.tv_pool_flow));
    }

    /** Opens the level screen from home once the backend has counted this use (MB); returns its level and span. */
    private String levelSpan(double costMb) {
        openHome();
        // The cost is set before the tap, so the level screen's request already sees it.
        account().cost = costMb;
        tap(R.id.iv_vip);
        level = Robolectric.buildActivity(LevelActivity.class, AppDriver.nextStarted(LevelActivity.class)).setup().get();
        // The screen counts as loaded once tv_level_flow ends in a size unit, for example "4.00
        // GB".
        assertTrue(AppDriver.runUntil(() -> text(level, R.id.tv_level_flow).endsWith("B")));
        return text(level, R.id.tv_user_level) + " " + text(level, R.id.tv_level_flow);
    }

    @Test
    public void levelScreenShowsSpanOfUsersLevel() {
        // 2048 MB of use shows as level 2 with the span "1.00 GB/4.00 GB".
        assertEquals("Lv 2 1.00 GB/4.00 GB", levelSpan(2048));
        assertEquals(2, PreferencesUtils.getInstance(main).getInt("SP_KEY_USER_LEVEL"));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.iv_left).getVisibility());
        // A local levelUpdate broadcast with level 3 and totalUseResource 6000 updates the screen
        // without a backend request.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("levelUpdate").putExtra("jsonData", "{\"level\":3,\"totalUseResource\":6000}"));
        // Lets the main looper deliver the broadcast before the screen is read.
        AppDriver.run(100);
        assertEquals("Lv 3", text(level, R.id.tv_user_level));
        assertEquals(View.VISIBLE, level.findViewById(R.id.iv_left).getVisibility());
    }

    @Test
    public void levelScreenAtTopLevelShowsSpanFromLevelSix() {
        // 150000 MB of use shows level 7, with both sides of the span at 100.00 GB.
        assertEquals("Lv 7 100.00 GB/100.00 GB", levelSpan(150000));
    }
}
