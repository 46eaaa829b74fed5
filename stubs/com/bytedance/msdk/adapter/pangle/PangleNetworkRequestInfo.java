// Stand-in for the GroMore SDK's PangleNetworkRequestInfo: the Pangle app id and slot id a splash load falls back to.
package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String adUnitId) {
    }
}
