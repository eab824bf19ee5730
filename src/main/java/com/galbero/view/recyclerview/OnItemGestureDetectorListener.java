/*
 * Gives a do-nothing base for per-item gesture handling. Each method mirrors a GestureDetector
 * callback with the touched view, its holder and its position added. Subclasses override only the
 * gestures they need, and the rest return false, meaning not handled.
 */
package com.galbero.view.recyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OnItemGestureDetectorListener {

    /**
     * Mirrors onDown; by GestureDetector's convention, returning false here can stop later
     * callbacks for this gesture.
     */
    public boolean onDown(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public void onShowPress(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
    }

    public boolean onSingleTapUp(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /**
     * As in GestureDetector, e1 is the first down event, e2 the current move, and the distances
     * are measured since the previous scroll call.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public void onLongPress(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Velocities are in pixels per second, measured along each axis.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /**
     * Receives every event within the second tap (down, moves, up), unlike onDoubleTap, which
     * fires once.
     */
    public boolean onDoubleTapEvent(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onContextClick(MotionEvent e, View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}
