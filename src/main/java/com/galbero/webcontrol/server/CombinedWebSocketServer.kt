package com.galbero.webcontrol.server

import android.content.Context
import com.koushikdutta.async.http.server.AsyncHttpServer
import org.json.JSONObject

/**
 * Registers the web control schema endpoint and the WebSocket endpoints on a single server.
 */
class CombinedWebSocketServer {
  companion object {
      fun setup(server: AsyncHttpServer, context: Context) {
          server.get("/webcontrol/schema", { request, response ->
              val json = JSONObject()
              json.put("version", "v2")
              // The wildcard origin lets browser pages served from any host read this schema
              // response.
              response.headers.set("Access-Control-Allow-Origin", "*")
              response.code(200).send(json)
          })
          // Each handler is built once here, so every connection on its path shares that one
          // instance.
          server.websocket("/ws/control", ControlWSS(context))
          server.websocket("/ws/display", DisplayWSS())
          server.websocket("/ws/scpi", SCPIWSS(context))
          server.websocket("/ws/print", PrintWSS(context))
      }
  }
}
