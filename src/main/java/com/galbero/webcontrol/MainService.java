/*
 * Android service that hosts an HTTP server and four WebSocket servers (control, display, print
 * and SCPI) apart from any activity. Each start command calls start(), which creates only the
 * servers that are missing. A default-network callback registered in onCreate passes a changed IP
 * address to the HTTP server. It also stops the SCPI server when the network is lost and recreates
 * it when a network returns. start() and onAvailable share the server fields under the service's
 * monitor, and onDestroy unregisters the callback and stops every server.
 */
package com.galbero.webcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ShellUtils;
import com.galbero.webcontrol.server.ControlWSS;
import com.galbero.webcontrol.server.DisplayWSS;
import com.galbero.webcontrol.server.HttpServerWrapper;
import com.galbero.webcontrol.server.PrintWSS;
import com.galbero.webcontrol.server.SCPIWSS;
import com.galbero.webcontrol.util.NetworkUtil;

import java.io.IOException;

import org.java_websocket.server.WebSocketServer;

import timber.log.Timber;

/**
 * 主服务，所有功能均由此服务启动，独立于 Activity
 */
public class MainService extends Service {

    // WebSocket 服务：控制
    private WebSocketServer controlWebSocketServer;

    // WebSocket 服务：屏幕显示数据
    private WebSocketServer displayWebSocketServer;

    // HTTP 服务
    private HttpServerWrapper httpServer;

    // WebSocket 服务：打印
    private WebSocketServer printWebSocketServer;

    // WebSocket 服务：SCPI 命令集
    private WebSocketServer scpiWebSocketServer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("start service...");
        start();
        // NOT_STICKY means the system does not recreate the service after killing it. It runs
        // again only when MainActivity or the crash callback starts it.
        return START_NOT_STICKY;
    }

    /**
     * Each server is created only while its field is null, so repeated start commands never open a
     * second listener on the same port. Synchronized with the network callback, which also creates
     * the SCPI server.
     */
    private synchronized void start() {
        // HTTP 服务
        if (httpServer == null) {
            // The server is created with the address known at this moment, and onAvailable updates
            // it when the network changes.
            httpServer = new HttpServerWrapper(NetworkUtil.getIpAddress(this));
            httpServer.setup(this);
            httpServer.setErrorCallback((e) -> Timber.d("ex:%s", e.toString()));
            // The server listens on 8080, and the iptables NAT rule below, run asynchronously as
            // root, redirects TCP port 80 to 8080. Clients can therefore use the default HTTP
            // port, and the command's result is only logged.
            httpServer.listen(8080);
            ShellUtils.execCmdAsync("iptables -t nat -A PREROUTING -p tcp --dport 80 -j REDIRECT --to-port 8080", true, result -> Timber.d(result.toString()));
        }

        // WebSocket 服务：控制
        if (controlWebSocketServer == null) {
            controlWebSocketServer = new ControlWSS(this);
            controlWebSocketServer.start();
        }

        // WebSocket 服务：屏幕显示数据
        if (displayWebSocketServer == null) {
            displayWebSocketServer = new DisplayWSS();
            displayWebSocketServer.start();
        }

        // WebSocket 服务：打印
        if (printWebSocketServer == null) {
            printWebSocketServer = new PrintWSS(this);
            printWebSocketServer.start();
        }

        // WebSocket 服务：SCPI 命令集
        if (scpiWebSocketServer == null) {
            // Skipped if onAvailable has already created the SCPI server, because both paths check
            // the field under the same lock.
            scpiWebSocketServer = new SCPIWSS(this);
            scpiWebSocketServer.start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册网络回调
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Android calls onAvailable right after registration when a default network already
            // exists. That callback can therefore race with start(), which is why both create the
            // SCPI server only under the service's lock.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");

        // 注销网络回调
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Matches the registration in onCreate, so the callback stops touching this service's
            // fields after it is destroyed.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        cancel();
    }

    /**
     * Each WebSocket server is stopped inside its own try block, so an exception from one stop
     * does not keep the later servers running.
     */
    private void cancel() {
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
        try {
            if (displayWebSocketServer != null) {
                displayWebSocketServer.stop();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (controlWebSocketServer != null) {
                controlWebSocketServer.stop();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (printWebSocketServer != null) {
                printWebSocketServer.stop();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (scpiWebSocketServer != null) {
                scpiWebSocketServer.stop();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        // Removes any foreground notification and asks the system to end the service.
        stopForeground(true);
        stopSelf();
    }


    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // The server is stopped and its field cleared, so the next onAvailable sees null and
            // starts a new SCPI server.
            if (scpiWebSocketServer != null) {
                try {
                    scpiWebSocketServer.stop();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scpiWebSocketServer = null;
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);

            // 重新设置 IP 地址
            String newIpAddress = NetworkUtil.getIpAddress(MainService.this);
            // An empty address is ignored, and the HTTP server keeps its previous one.
            if (httpServer != null && !TextUtils.isEmpty(newIpAddress)) {
                httpServer.setIpAddress(newIpAddress);
            }

            // 重新初始化 SCPI WebSocket Server
            synchronized (MainService.this) {
                if (scpiWebSocketServer == null) {
                    scpiWebSocketServer = new SCPIWSS(MainService.this);
                    scpiWebSocketServer.start();
                }
            }
        }

    };

}
