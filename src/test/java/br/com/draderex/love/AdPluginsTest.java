/*
 * Drives the ad plug-ins through Lua and checks the order of the callbacks they produce. Each test
 * runs Lua code, then calls frame(), which idles the main looper and flushes the queued native
 * callbacks, and compares the log that rec built. Because callbacks are queued, the log lists
 * every event of a frame in dispatch order. One test reaches a listener by reflection, and the
 * last wires the three wrappers into Lua globals with no network behind them.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import br.com.draderex.tpnads.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnads.IncentivizedWrapper;
import br.com.draderex.tpnads.InterstitialWrapper;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaError;
import org.robolectric.RobolectricTestRunner;

import plugin.tpnpersistence.LuaLoader;

/**
 * The four ad plug-ins from Lua; listen(ads, ...) records each named callback as its name without
 * "register", followed by its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginsTest extends GameTestBase {

    @Before
    public void boot() {
        launch();
        // This frame flushes the start-up runtime event, and the log = '' below then clears it, so
        // each test's log starts empty.
        frame();
        // name:sub(9) drops the 8 letters of 'register', so 'registerIncentivizedClosed' is
        // recorded as 'IncentivizedClosed'.
        lua("log = ''\n"
                + "function listen(ads, ...)\n"
                + "  for _, name in ipairs({...}) do ads[name](function(...) rec(name:sub(9), ...) end) end\n"
                + "end");
    }

    /**
     * The AssertionError is not a LuaError, so it escapes the catch and fails the test when the
     * code raises nothing.
     */
    private void assertLuaError(String code, String message) {
        try {
            lua(code);
            throw new AssertionError("no Lua error");
        } catch (LuaError e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void adZoneCachesAndShowsBothFormats() {
        // 'nozone' has no entry in interstitialIds, and the expected log reports the
        // incentivizedScreen 'shop' for cacheIncentivized('any').
        lua("ads = require 'plugin.tpnadzone'\n"
                + "ads.init({interstitialIds = {menu = 'zone1'}, incentivizedIds = {shop = 'zone2'}, incentivizedScreen = 'shop'})\n"
                + "listen(ads, 'registerInterstitialAvailabilityChanged', 'registerInterstitialClosedCallback',"
                + " 'registerIncentivizedAvailabilityChanged', 'registerIncentivizedClosed')\n"
                + "ads.cacheInterstitial('menu'); ads.cacheIncentivized('any'); ads.cacheInterstitial('nozone')");
        assertEquals("InterstitialAvailabilityChanged,menu,true;IncentivizedAvailabilityChanged,shop,true;"
                + "InterstitialAvailabilityChanged,nozone,false;", frame());
        lua("log = ''; rec('ready', ads.hasInterstitialReady('menu')); ads.showInterstitial('menu'); ads.showIncentivized('any')");
        // hasInterstitialReady answers at once, so 'ready' is logged before the callbacks that the
        // frame flushes.
        assertEquals("ready,true;InterstitialClosedCallback,menu;IncentivizedClosed,shop,true,true;", frame());
    }

    @Test
    public void appLovinCachesAndShowsBothFormats() {
        lua("ads = require 'plugin.tpnapplovin'\n"
                + "ads.init({incentivizedScreen = 'shop'})\n"
                + "listen(ads, 'registerInterstitialAvailabilityChanged', 'registerInterstitialClosedCallback',"
                + " 'registerIncentivizedAvailabilityChanged', 'registerIncentivizedClosed')\n"
                + "ads.cacheInterstitial('menu'); ads.cacheIncentivized('any')");
        assertEquals("InterstitialAvailabilityChanged,menu,true;IncentivizedAvailabilityChanged,shop,true;", frame());
        lua("log = ''; rec('ready', ads.hasInterstitialReady('menu')); ads.showInterstitial('menu'); ads.showIncentivized('any')");
        // In this plug-in the interstitial close carries nil where the identifier would be.
        assertEquals("ready,true;InterstitialClosedCallback,nil;IncentivizedClosed,shop,true,true;", frame());

        // With no offer left the show fails at once; an interstitial cached while another shows stays cached.
        lua("ads.cacheInterstitial('menu')");
        frame();
        lua("log = ''; ads.cacheInterstitial('menu'); ads.showInterstitial('menu'); ads.showIncentivized('any')");
        // Expected order: the incentivized show fails first with (false, false), then the second
        // cache reports availability, then the interstitial closes.
        assertEquals("IncentivizedClosed,shop,false,false;InterstitialAvailabilityChanged,menu,true;InterstitialClosedCallback,nil;", frame());
        lua("log = ''; rec('ready', ads.hasInterstitialReady('menu'))");
        // log() reads without flushing because the ready answer comes back synchronously; true
        // shows that the extra cache outlived the show.
        assertEquals("ready,true;", log());
    }

    @Test
    public void supersonicCachesAndShowsBothFormats() {
        lua("ads = require 'plugin.tpnsupersonic'\n"
                + "listen(ads, 'registerInterstitialLoadedCallback', 'registerInterstitialClosedCallback',"
                + " 'registerIncentivizedInterstitialAvailabilityChanged', 'registerIncentivizedInterstitialClosed')\n"
                + "ads.init({appKey = 'key', userId = 'player'})\n"
                + "ads.cacheInterstitial('menu'); ads.cacheIncentivizedInterstitial()");
        // The incentivized availability comes before the interstitial load in the expected log,
        // even though cacheInterstitial is called first.
        assertEquals("IncentivizedInterstitialAvailabilityChanged,true;InterstitialLoadedCallback,true,nil;", frame());
        lua("log = ''; rec('ready', ads.hasInterstitialReady('menu'), ads.hasIncentivizedInterstitialReady())\n"
                + "ads.showInterstitial('menu'); ads.showIncentivizedInterstitial()");
        // After the rewarded show nothing is cached, so a false availability follows the close.
        assertEquals("ready,true,true;InterstitialClosedCallback,nil;IncentivizedInterstitialClosed,true,true;"
                + "IncentivizedInterstitialAvailabilityChanged,false;", frame());

        // Nothing is ready now, so both shows report a close at once.
        lua("log = ''; ads.showInterstitial('menu'); ads.showIncentivizedInterstitial()");
        assertEquals("InterstitialClosedCallback,nil;IncentivizedInterstitialClosed,false,false;", frame());
    }

    @Test
    public void supersonicCreditsARewardThatArrivesAfterTheClose() throws Exception {
        // Built directly and set as a global, so calling supersonic() from Lua runs its invoke and
        // returns the module without require.
        plugin.tpnsupersonic.LuaLoader supersonic = new plugin.tpnsupersonic.LuaLoader();
        setGlobal("supersonic", supersonic);
        lua("listen(supersonic(), 'registerIncentivizedInterstitialClosed')");
        // The listener is a private field, read by reflection to feed rewarded video events
        // straight in.
        Field field = supersonic.getClass().getDeclaredField("mRewardedVideoListener");
        field.setAccessible(true);
        RewardedVideoListener listener = (RewardedVideoListener) field.get(supersonic);
        listener.onRewardedVideoAdClosed();
        listener.onRewardedVideoAdRewarded(null);
        // The close alone reports (false, true); the reward arriving after it reports a second
        // close with (true, true), so the reward is still credited.
        assertEquals("IncentivizedInterstitialClosed,false,true;IncentivizedInterstitialClosed,true,true;", frame());
    }

    @Test
    public void vungleCachesAndShowsBothFormatsBetweenVideoStartAndEnd() {
        lua("ads = require 'plugin.tpnvungle'\n"
                + "ads.init({appId = 'app', placementIds = {'P1', 'P2'}})\n"
                + "listen(ads, 'registerInterstitialAvailabilityChanged', 'registerInterstitialClosedCallback',"
                + " 'registerIncentivizedAvailabilityChanged', 'registerIncentivizedClosed', 'registerVideoStarted', 'registerVideoEnded')\n"
                + "ads.cacheInterstitial('P1'); ads.cacheIncentivized('P2')");
        assertEquals("InterstitialAvailabilityChanged,P1,true;IncentivizedAvailabilityChanged,P2,true;", frame());
        lua("log = ''; rec('ready', ads.hasInterstitialReady('P1')); ads.showInterstitial('P1'); ads.showIncentivized('P2')");
        // Each show is bracketed by VideoStarted and VideoEnded, with its close callback between
        // them.
        assertEquals("ready,true;VideoStarted;InterstitialClosedCallback,P1;VideoEnded;"
                + "VideoStarted;IncentivizedClosed,P2,true,true;VideoEnded;", frame());
    }

    @Test
    public void missingOptionsAndIdentifiersAreLuaErrors() {
        // Two errors come from init rejecting the options, and the third comes from a missing
        // identifier argument.
        assertLuaError("require('plugin.tpnadzone').init({interstitialIds = {}, incentivizedIds = {}})", "Missing incentivizedScreen");
        assertLuaError("require('plugin.tpnvungle').init({placementIds = {'P1'}})", "appId must not be null");
        assertLuaError("require('plugin.tpnadzone').cacheIncentivized()", "bad argument #1");
    }

    @Test
    public void clicksAreStoredAndReachLua() {
        // A null network is enough, since only the click notifications are exercised.
        InterstitialWrapper interstitial = new InterstitialWrapper(null);
        IncentivizedWrapper incentivized = new IncentivizedWrapper(null);
        IncentivizedInterstitialWrapper incentivizedInterstitial = new IncentivizedInterstitialWrapper(null);
        ArrayList<NamedJavaFunction> functions = new ArrayList<>();
        interstitial.addFunctions(functions);
        incentivized.addFunctions(functions);
        incentivizedInterstitial.addFunctions(functions);
        for (NamedJavaFunction function : functions) {
            // Publishing each function under its own name lets listen(_G, ...) find the register
            // functions as globals.
            setGlobal(function.getName(), function);
        }
        lua("listen(_G, 'registerInterstitialClickedCallback', 'registerIncentivizedClicked', 'registerIncentivizedInterstitialClicked')");

        SharedPreferences preferences = LuaLoader.getPreferences();
        Runnable[] clicks = {interstitial::notifyClicked, () -> incentivized.notifyClicked("shop"), incentivizedInterstitial::notifyClicked};
        for (Runnable click : clicks) {
            // commit clears the flag synchronously before each click, so the assertion proves that
            // this click stored it.
            preferences.edit().clear().commit();
            click.run();
            assertTrue(preferences.getBoolean("impressionClicked", false));
        }
        // The three callbacks were queued during the clicks and reach Lua only at this flush, in
        // click order.
        assertEquals("InterstitialClickedCallback;IncentivizedClicked,shop;IncentivizedInterstitialClicked;", frame());

    }
}
