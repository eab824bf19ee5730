package com.galbero.webcontrol.util;

import android.graphics.Bitmap;
import android.hardware.display.IDisplayManager;
import android.os.RemoteException;
import android.view.IRotationWatcher;
import android.view.IWindowManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Streams the screen as JPEG binary frames on a fixed 90 ms timer. A frame identical to the last
 * one sent is skipped. After a rotation, the next frame sent is followed by a JSON text frame with
 * its width and height.
 */
public class ScreenShare {
    private final WebSocket webSocket;
    private final IWindowManager wm;
    private final IDisplayManager dm;
    private Timer timer;
    private boolean flag = true;
    private Bitmap previousBitmap;
    private boolean isRotationChanged = true;
    private IRotationWatcher watcher;
    public static final int SCREENSHOT_QUALITY = 50;

    public ScreenShare(WebSocket webSocket) {
        this.webSocket = webSocket;
        this.wm = SystemServiceUtil.getWindowManager();
        this.dm = SystemServiceUtil.getDisplayManager();
    }

    public void start() {
        Timber.d("start screen share...");
        // Repeated start() calls reuse the running timer. stop() nulls it so a later start()
        // schedules a new one.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    sendScreenshot(wm, dm);
                }
            }, 0, 90);
        }
        // With flag false, no rotation watcher is registered here and no size message is sent. A
        // watcher already registered is kept.
        if (flag && watcher == null) {
            try {
                watchRotation(wm);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private void watchRotation(IWindowManager wm) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        if (wm == null) return;
        watcher = new IRotationWatcher.Stub() {
            @Override
            public void onRotationChanged(int rotation) throws RemoteException {
                Timber.d("SendScreenshot[watchRotation:" + rotation + "]");
                isRotationChanged = true;
            }
        };
        Class cls = wm.getClass();
        try {
            // Tries the (watcher, display 0) signature first and falls back to the single-argument
            // one. If neither exists, the NoSuchMethodException reaches start().
            cls.getMethod("watchRotation", IRotationWatcher.class, int.class).invoke(wm, watcher, 0);
        } catch (NoSuchMethodException e) {
            cls.getMethod("watchRotation", IRotationWatcher.class).invoke(wm, watcher);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (wm != null && watcher != null) {
            try {
                wm.removeRotationWatcher(watcher);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            watcher = null;
        }
    }

    /**
     * stop() leaves the socket open; this also closes it.
     */
    public void cancel() {
        stop();
        if (webSocket != null) {
            webSocket.close();
        }
    }

    private void sendScreenshot(IWindowManager wm, IDisplayManager dm) {
        try {
            if (webSocket != null && webSocket.isOpen()) {
                Bitmap bitmap = Screenshot.screenshot(wm, dm);
                // An unchanged frame is dropped. previousBitmap stays as the comparison baseline,
                // and the new copy is recycled.
                if (previousBitmap != null && bitmap.sameAs(previousBitmap)) {
                    bitmap.recycle();
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, SCREENSHOT_QUALITY, out);
                out.flush();
                // Only the last sent bitmap is kept; the older one is recycled once replaced.
                if (previousBitmap != null) {
                    previousBitmap.recycle();
                }
                previousBitmap = bitmap;
                webSocket.send(out.toByteArray());
                // isRotationChanged starts true, so the first frame sent is always followed by its
                // dimensions.
                if (isRotationChanged && flag) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("width", bitmap.getWidth());
                        jsonObject.put("height", bitmap.getHeight());
                        webSocket.send(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isRotationChanged = false;
                }
            }
        } catch (Exception e) {
            // The error text goes to the client as a text frame. Because the exception is caught,
            // the timer keeps firing.
            if (webSocket != null && webSocket.isOpen()) {
                webSocket.send(e.toString());
            }
            Timber.d(e.toString());
        }
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
