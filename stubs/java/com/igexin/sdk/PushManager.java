// Stand-in for the closed Getui push SDK (com.igexin.sdk.PushManager). There is no Getui server
// here, so nothing arrives by itself: deliverTransmitMessage hands a payload to the registered
// GTIntentService subclass the way the SDK's own service would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * The SDK would start the app's push service here to hold its server connection; there is no
     * server, so nothing is started.
     */
    public void initialize(Context context, Class<? extends Service> pushServiceClass) {
    }

    /**
     * The service that receives pass-through messages from deliverTransmitMessage.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    /**
     * The alias is bound on the Getui server, which is not here, so nothing is kept.
     */
    public void bindAlias(Context context, String alias) {
    }

    /**
     * Starts the registered intent service with the payload; it calls onReceiveMessageData with a
     * GTTransmitMessage. Returns false when no intent service has been registered.
     */
    public boolean deliverTransmitMessage(Context context, String taskId, String messageId, byte[] payload) {
        if (intentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_TASK_ID, taskId);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
        return true;
    }
}
