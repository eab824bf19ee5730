/*
 * Runs the display WebSocket server and hands the connected viewer to the shared
 * VideoEncoderManager singleton. When a viewer connects, it sends a KICKED message to whichever
 * connection the manager holds and closes that socket, so only one viewer is served at a time. A
 * SET_ENCODER or RESET_ENCODER JSON message registers the sending connection, configures the
 * encoder from that same JSON and starts it. Closing the registered connection stops encoding.
 */
package com.galbero.webcontrol.server;

import com.galbero.webcontrol.VideoEncoder.VideoEncoderManager;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DisplayWSS extends WSSWrapper {
    public DisplayWSS() {
        super(new InetSocketAddress(DISPLAY_WEBSOCKET_PORT));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        super.onOpen(conn, handshake);

        WebSocket wss = VideoEncoderManager.getInstance().getWss();
        if (wss != null && wss.isOpen()) {
            try {
                wss.send("{\"type\":\"KICKED\"}");
            } catch (Exception e) {}
        }

        VideoEncoderManager.getInstance().closeSocket();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        super.onMessage(conn, message);
        Timber.d(message);
        try {
            // Malformed JSON or a missing "type" field throws JSONException, which is logged; any
            // other type value is ignored.
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.getString("type");
            Timber.d(type);
            if (type.equals("SET_ENCODER")){
                VideoEncoderManager.getInstance().stopEncode();
                VideoEncoderManager.getInstance().setWss(conn);
                VideoEncoderManager.getInstance().setUpByJson(jsonObject);
                VideoEncoderManager.getInstance().start();
            } else if (type.equals("RESET_ENCODER")) {
                // Differs from SET_ENCODER only in calling threadStop instead of stopEncode before
                // the new connection is registered.
                VideoEncoderManager.getInstance().threadStop();
                VideoEncoderManager.getInstance().setWss(conn);
                VideoEncoderManager.getInstance().setUpByJson(jsonObject);
                VideoEncoderManager.getInstance().start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        super.onClose(conn, code, reason, remote);
        // Only the viewer that owns the stream stops it; a kicked viewer's late close does not.
        if (conn == VideoEncoderManager.getInstance().getWss()) {
            VideoEncoderManager.getInstance().stopEncode();
            Timber.d("StopEncode");
        }
    }
}
