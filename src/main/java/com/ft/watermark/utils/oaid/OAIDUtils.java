/*
 * Resolves the device's OAID for a caller. A non-empty id already held in OaidHelper's cache is
 * answered at once. Otherwise the provider that OaidHelper.getProvider picks is asked, and an id
 * it delivers is stored in that cache before the caller's callback hears it.
 */
package com.ft.watermark.utils.oaid;

import android.content.Context;
import android.text.TextUtils;

import oaid.OaidCallback;
import oaid.OaidHelper;
import oaid.OaidProvider;

/**
 * Loads the device's OAID (the cached one from OaidHelper, else asks the vendor provider) and
 * reports it to the callback.
 */
public class OAIDUtils {

    public interface OnOAIDLoadCallBack {
        void loadSuccess(String oaid);

        void loadFailed();
    }

    public static void loadOAID(Context context, final OnOAIDLoadCallBack callBack) {
        String cached = OaidHelper.getOaid();
        if (!TextUtils.isEmpty(cached)) {
            callBack.loadSuccess(cached);
            return;
        }
        // Both providers getProvider can return answer synchronously, so either callback method
        // runs on the calling thread before loadOAID returns.
        OaidProvider provider = OaidHelper.getProvider(context);
        if (!provider.isSupported()) {
            callBack.loadFailed();
            return;
        }
        provider.requestOaid(new OaidCallback() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // The id is cached before the callback is told, so the next loadOAID call takes
                // the early return above and does no second lookup.
                OaidHelper.setOaid(oaid);
                callBack.loadSuccess(oaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                callBack.loadFailed();
            }
        });
    }
}
