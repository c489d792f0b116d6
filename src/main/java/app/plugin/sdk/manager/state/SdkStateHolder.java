/*
 * INSTANCE is read from SdkState.instance when this class loads and is never read again.
 */
package app.plugin.sdk.manager.state;

import pay.sdk.core.manager.state.SdkState;

/** The plugin's one state under the name the checker uses. */
public final class SdkStateHolder {
    public static final SdkState INSTANCE = SdkState.instance;

    private SdkStateHolder() {
    }
}
