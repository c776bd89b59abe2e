/*
 * Turns a push-message response into a screen. The JSON body is mapped to a StoreEvent, passed to
 * NFMsgProxyActivity under the extra "storeEventValue", and the user is alerted. It depends on
 * JPushReceiver.context, set by the receiver before each request, and does nothing while that
 * context is null.
 */
package com.meldaro.mobile.zanlife.receiver;

import android.content.Intent;

import com.android.volley.Response;
import com.meldaro.lib.nf.core.AlertHelper;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.merchant.vo.StoreEvent;
import com.meldaro.mobile.zanlife.activity.NFMsgProxyActivity;

final class JPushResultListener implements Response.Listener<String> {

    final JPushReceiver receiver;

    JPushResultListener(JPushReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onResponse(String result) {
        if (JPushReceiver.context != null) {
            try {
                StoreEvent event = JsonMapper.getMapper().readValue(result, StoreEvent.class);
                // 启动activity
                Intent i = new Intent(JPushReceiver.context, NFMsgProxyActivity.class);
                i.putExtra("storeEventValue", event);
                // A new-task flag is needed because the stored context comes from a broadcast
                // receiver, not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JPushReceiver.context.startActivity(i);
                AlertHelper.alertUser(JPushReceiver.context);
            } catch (Exception e) {
                // A body that does not map to StoreEvent is printed, and no activity starts.
                e.printStackTrace();
            }
        }

    }

}
