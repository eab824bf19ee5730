package com.galbero.webcontrol.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.IDisplayManager;
import android.os.Build;
import android.os.RemoteException;
import android.view.DisplayInfo;
import android.view.IWindowManager;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

import org.java_websocket.WebSocket;

import timber.log.Timber;

/**
 * Captures display 0 through hidden platform classes reached by reflection.
 */
public class Screenshot {
    private IWindowManager wm;
    private IDisplayManager dm;
    private final WebSocket webSocket;

    public Screenshot(WebSocket webSocket) {
        this.webSocket = webSocket;
        this.wm = SystemServiceUtil.getWindowManager();
        this.dm = SystemServiceUtil.getDisplayManager();
    }

    /**
     * Saves a JPEG to the app cache, reads it back, sends it as one binary frame, then deletes the
     * file. Failures are only printed.
     */
    public void take() {
        try {
            Bitmap bitmap = screenshot(wm, dm);
            String filepath = PathUtils.getExternalAppCachePath() + File.separator + "screenshot-" + System.currentTimeMillis() + ".jpg";
            ImageUtils.save(bitmap, filepath, Bitmap.CompressFormat.JPEG);
            Timber.d("filepath:" + filepath);
            byte[] bytes = FileIOUtils.readFile2BytesByChannel(filepath);
            if (webSocket != null) {
                webSocket.send(bytes);
            }
            FileUtils.delete(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap screenshot(IWindowManager wm, IDisplayManager dm) throws Exception {
        // swapX is false, so this is the unrotated base size.
        Point size = getCurrentDisplaySize(wm, dm, false);
        // API 17 and below use Surface; later levels use SurfaceControl. From API 28 the (Rect,
        // width, height, rotation) overload is used, with an empty Rect and rotation 0.
        Class<?> cls = Class.forName(Build.VERSION.SDK_INT <= 17 ? "android.view.Surface" : "android.view.SurfaceControl");
        boolean atLeastAndroid9 = Build.VERSION.SDK_INT >= 28;
        Bitmap bitmap = (Bitmap) (!atLeastAndroid9 ? cls.getDeclaredMethod("screenshot", int.class, int.class).invoke(null, size.x, size.y) : cls.getDeclaredMethod("screenshot", Rect.class, int.class, int.class, int.class).invoke(null, new Rect(), size.x, size.y, 0));
        // Rotation is in quarter turns, 0 to 3. The image is turned back by -90 degrees per step,
        // e.g. 3 gives -270.
        int rotation = getRotation(wm, dm);
        if (rotation == 0) {
            return bitmap;
        } else {
            Matrix matrix = new Matrix();
            if (rotation == 1) {
                matrix.postRotate(-90.0F);
            } else if (rotation == 2) {
                matrix.postRotate(-180.0F);
            } else if (rotation == 3) {
                matrix.postRotate(-270.0F);
            }
            // A rotation value outside 1 to 3 leaves the matrix as identity, so this only copies
            // the bitmap.
            return Bitmap.createBitmap(bitmap, 0, 0, size.x, size.y, matrix, false);
        }
    }

    /**
     * With swapX, width and height trade places for rotation 1 or 3, e.g. 1080x1920 becomes
     * 1920x1080. Any failure is rethrown as AssertionError, which is an Error, so catch
     * (Exception) does not catch it.
     */
    public static Point getCurrentDisplaySize(IWindowManager wm, IDisplayManager dm, boolean swapX) {
        try {
            Point size = new Point();
            int rotation;
            if (Build.VERSION.SDK_INT >= 18) {
                wm.getBaseDisplaySize(0, size);
                try {
                    // If getRotation fails with an Error, the rotation field of display 0's
                    // DisplayInfo is read by reflection.
                    rotation = wm.getRotation();
                } catch (Error e) {
                    rotation = DisplayInfo.class.getDeclaredField("rotation").getInt(dm.getDisplayInfo(0));
                }
            } else if (Build.VERSION.SDK_INT == 17) {
                DisplayInfo di = dm.getDisplayInfo(0);
                size.x = DisplayInfo.class.getDeclaredField("logicalWidth").getInt(di);
                size.y = DisplayInfo.class.getDeclaredField("logicalHeight").getInt(di);
                rotation = DisplayInfo.class.getDeclaredField("rotation").getInt(di);
            } else {
                wm.getRealDisplaySize(size);
                rotation = wm.getRotation();
            }

            if (swapX && (rotation == 1 || rotation == 3)) {
                int x = size.x;
                size.x = size.y;
                size.y = x;
            }

            return size;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static int getRotation(IWindowManager wm, IDisplayManager dm) throws RemoteException, NoSuchFieldException, IllegalAccessException {
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                return wm.getRotation();
            } catch (Error e) {
                return DisplayInfo.class.getDeclaredField("rotation").getInt(dm.getDisplayInfo(0));
            }
        } else {
            return Build.VERSION.SDK_INT == 17 ? DisplayInfo.class.getDeclaredField("rotation").getInt(dm.getDisplayInfo(0)) : wm.getRotation();
        }
    }


}
