/*
 * Runs each NanoHTTPD client handler on its own daemon thread and keeps two lists: every running
 * handler, and the handlers whose request is counted as a connection. The handler-to-string map is
 * shared with the server, and exec reads a handler's entry before starting its thread. After each
 * exec that counts a handler, each close and each closeAll, the counted total is broadcast as
 * CONNECTION_COUNT under MF_HOTSPOT_CONNECT_ACTION.
 */
package cn.com.pc.framwork.module.hotspot;

import android.content.Context;
import android.content.Intent;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MFAsyncRunner extends NanoHTTPD.DefaultAsyncRunner {

    /**
     * Holds only handlers whose map value ends with "apk"; its size is the number sent in every
     * broadcast.
     */
    private final List<NanoHTTPD.ClientHandler> apkHandlers = Collections.synchronizedList(new ArrayList<NanoHTTPD.ClientHandler>());

    private final List<NanoHTTPD.ClientHandler> running = Collections.synchronizedList(new ArrayList<NanoHTTPD.ClientHandler>());

    /**
     * Used only in thread names, so the first handler's thread is named "#1".
     */
    private long requestCount;

    private Context context;
    private Map<NanoHTTPD.ClientHandler, String> map;

    public MFAsyncRunner(Context context, Map<NanoHTTPD.ClientHandler, String> map) {
        this.context = context;
        this.map = map;
    }

    private void sendBroadcast() {
        Intent intent = new Intent(MFHotSpotUtil.MF_HOTSPOT_CONNECT_ACTION);
        intent.putExtra(MFHotSpotUtil.CONNECTION_COUNT, apkHandlers.size());
        context.sendBroadcast(intent);
    }

    @Override
    public List<NanoHTTPD.ClientHandler> getRunning() {
        return running;
    }

    @Override
    public void closeAll() {
        // copy of the list for concurrency
        for (NanoHTTPD.ClientHandler clientHandler : new ArrayList<NanoHTTPD.ClientHandler>(this.running)) {
            clientHandler.close();
        }
        apkHandlers.clear();
        map.clear();
        sendBroadcast();
    }

    @Override
    public void closed(NanoHTTPD.ClientHandler clientHandler) {
        this.running.remove(clientHandler);
        apkHandlers.remove(clientHandler);
        map.remove(clientHandler);
        sendBroadcast();
    }

    @Override
    public void exec(NanoHTTPD.ClientHandler clientHandler) {
        ++this.requestCount;
        // Handlers whose mapped value does not end in "apk" still run but are neither counted nor
        // broadcast.
        if(map.get(clientHandler).endsWith("apk")) {
            apkHandlers.add(clientHandler);
            sendBroadcast();
        }
        Thread t = new Thread(clientHandler);
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        // Added before start so that closed(), called from the new thread, finds it in the list.
        this.running.add(clientHandler);
        t.start();
    }
}
