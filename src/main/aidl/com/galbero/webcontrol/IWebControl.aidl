package com.galbero.webcontrol;

import com.galbero.webcontrol.IWebControlCallback;

interface IWebControl {
    void onEvent(String type, long downTime, long eventTime, float x, float y);
    void registerCallback(IWebControlCallback cb);
    void unregisterCallback(IWebControlCallback cb);
}
