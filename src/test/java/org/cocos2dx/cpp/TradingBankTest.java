/*
 * Checks, through Game.call, that a GN_TradingBank_Interface message stores its JSON as
 * SDKUtil.tradingBankParams. Every field of a full message is read back. A message whose
 * openExchange is not a number leaves the earlier object in place, and an empty object still
 * produces params with an empty appid. Because tradingBankParams is static, the test nulls it
 * before each call whose result it inspects.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hy.trading.bean.AppParamDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradingBankTest {

    @Test
    public void theGamesTradingBankSettingsAreKeptAndABadOneIsNot() throws Exception {
        Game game = Game.launch();
        SDKUtil.tradingBankParams = null;
        game.call("GN_TradingBank_Interface", "{\"appid\":\"77\",\"gameTokenGeneratorUrl\":\"" + game.server.url("/token")
                + "\",\"openExchange\":1,\"switch\":1,\"openBrokerExchange\":0,\"isLandscape\":true}");
        AppParamDataBean kept = SDKUtil.tradingBankParams;
        assertEquals("77", kept.getAppid());
        assertEquals(game.server.url("/token"), kept.getGameTokenGeneratorUrl());
        assertEquals(Integer.valueOf(1), kept.getOpenExchange());
        assertEquals(Integer.valueOf(1), kept.getSwitch());
        assertEquals(Integer.valueOf(0), kept.getOpenBrokerExchange());
        assertEquals(Boolean.TRUE, kept.isLandscape());

        game.call("GN_TradingBank_Interface", "{\"appid\":\"78\",\"openExchange\":\"many\"}");
        // assertSame rather than assertEquals: the very same object must remain, not a new equal
        // one.
        assertSame(kept, SDKUtil.tradingBankParams);

        SDKUtil.tradingBankParams = null;
        game.call("GN_TradingBank_Interface", "{}");
        assertEquals("", SDKUtil.tradingBankParams.getAppid());
    }
}
