/*
 * Abstract broadcast receiver base that declares no members.
 */
package com.meldaro.lib.nf.receiver;

import android.content.BroadcastReceiver;

public abstract class BLEScanResultReceiver extends BroadcastReceiver {
}
