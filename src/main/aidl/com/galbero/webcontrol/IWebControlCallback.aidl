package com.galbero.webcontrol;

interface IWebControlCallback {
    void onTapDown(long downTime, long eventTime, float x, float y);
    void onTapMove(long downTime, long eventTime, float x, float y);
    void onTapUp(long downTime, long eventTime, float x, float y);
}
