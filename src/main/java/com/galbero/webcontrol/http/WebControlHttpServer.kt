/*
 * Serves the embedded web control interface over HTTP. All routes are registered in the
 * constructor: index.html at the root, the other HTML assets as pages, matching files under the
 * assets "res" folder as static resources, and a set of ".do" endpoints backed by SCPIUtil. Two
 * files on device storage are also exposed, and FileManagerUtil.setup is given the server. A page
 * named in isAuthorizationPage gets a GET handler that calls AuthenticationUtil.check on every
 * request and otherwise answers 401 through askForLogin. settings.do is checked the same way,
 * while changepwd.do depends on the old-password check inside AuthenticationUtil.pwd.
 */
package com.galbero.webcontrol.http

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.koushikdutta.async.Util
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.AsyncHttpServerRouter
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import com.koushikdutta.async.util.StreamUtility
import com.galbero.util.LogUtil
import com.galbero.util.ToastUtil
import com.galbero.webcontrol.scpi.SCPIUtil
import com.galbero.webcontrol.util.FileManagerUtil
import java.io.File
import java.io.InputStream

class WebControlHttpServer : AsyncHttpServer() {

    init {
        bindMainPage()
        bindSubPage()
        bindResource()
        bindHttpRequest()

        // Served from a fixed path on device storage, not from the app assets.
        directory("/record.mp4", File("/mnt/tmp/record.mp4"))
        FileManagerUtil.setup(this)
    }

    private fun bindHttpRequest(){
        //获取主机连接信息
        get("/welcome.do") {
            request, response ->
            val welcomeInfo = SCPIUtil.welcomeInfo()
            LogUtil.TimberWrapper.d("welcome: $welcomeInfo")
            response.code(200).send(welcomeInfo)
        }
        //触发蜂鸣器并提示已连接
        get("/identify.do") {
                request, response ->
                    ToastUtil.isOpenToast = true
                    ToastUtil.showLong("Connected", immediately = true)
                    SCPIUtil.beep(1)
                    response.code(200).end()
        }
        //修改HTTP认证密码
        post("/changepwd.do", HttpServerRequestCallback { request, response ->
            val pwd = AuthenticationUtil.pwd(request)
            response.code(200).send(pwd)
        }
        )
        //获取网络信息
        get("/network.do") {
            request, response ->
            val networkInfo = SCPIUtil.networkInfo()
            response.code(200).send(networkInfo)
        }
        //更新网络配置
        post("/settings.do", HttpServerRequestCallback {
                request, response ->
            if (!AuthenticationUtil.check(request)) {
                askForLogin(response)
                return@HttpServerRequestCallback
            }
            // networkConfig reads the posted request itself; a false result is reported as 500 and
            // no page is sent.
            if (!SCPIUtil.networkConfig(request)) {
                response.code(500).send("Network settings were not applied")
                return@HttpServerRequestCallback
            }
            // On success the protected settings page itself is returned as the reply.
            setAssetFileToResponse(Utils.getApp(), "network-settings.html", response)
        })

        //Identify LXI
        directory("/lxi/identification", File("/mnt/tmp/identification"))
    }

    /**
     * Lists only the direct children of the assets "res" folder; a matching file such as
     * "logo.png" is served at "/res/logo.png".
     */
    private fun bindResource(){
        val images = Utils.getApp().assets.list("res")
        images?.forEach {
            if (isResourceFile(it)){
                LogUtil.TimberWrapper.v("resource file: $it")
                directory(Utils.getApp(), "/res/$it", "res/$it")
            }
        }
    }

    private fun bindMainPage(){
        val indexPage = "index.html"
        LogUtil.TimberWrapper.v("main page: $indexPage")
        // Maps the root path to index.html from the app assets.
        directory(Utils.getApp(), "/", indexPage)
    }

    /**
     * Maps each top-level HTML asset to "/name". A protected page gets a GET handler that checks
     * credentials on every request; all other pages are plain asset directories.
     */
    private fun bindSubPage(){
        val files = Utils.getApp().assets.list("")
        files?.forEach {
            if (isWebPage(it)){
                if (isAuthorizationPage(it)){
                    get("/$it") {
                        request, response ->
                        if (AuthenticationUtil.check(request)){
                            response?.run {
                                setAssetFileToResponse(Utils.getApp(),it,response)
                            }
                        }else {
                            askForLogin(response)
                        }
                    }
                }else {
                    LogUtil.TimberWrapper.v("subpage: $it")
                    directory(Utils.getApp(), "/$it", it)
                }
            }
        }
    }

    /**
     * The suffix match is case-sensitive, so "A.HTML" is not treated as a page.
     */
    fun isWebPage(fileName:String):Boolean{
        return fileName.endsWith(".html") || fileName.endsWith(".htm")
    }

    fun isResourceFile(fileName:String):Boolean{
        // The suffixes carry no dot, so any name ending in these letters matches; for example,
        // "x.mjs" matches "js".
        return fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("js") || fileName.endsWith("css")
    }

    /**
     * Only this page is protected, and it is also the reply to a successful settings.do post.
     */
    fun isAuthorizationPage(fileName:String):Boolean{
        return fileName == "network-settings.html"
    }

    /**
     * The WWW-Authenticate header makes the browser prompt for credentials, and the retried
     * request carries the Authorization header that check reads. The body asks the user to click
     * the tab again to log in.
     */
    private fun askForLogin(response: AsyncHttpServerResponse) {
        response.headers.add(AuthenticationUtil.RESPONSE_AUTH_HEADER_KEY,AuthenticationUtil.RESPONSE_AUTH_HEADER_VALUE)
        response.code(401).send("身份验证失败，如需登录，请重新点击标签进行验证")
    }

    /**
     * Streams an app asset found by AsyncHttpServer.getAssetStream. If there is no asset or no
     * stream, the reply is an empty 404.
     */
    private fun setAssetFileToResponse(context: Context, file: String, response: AsyncHttpServerResponse) {
        val asset: AsyncHttpServerRouter.Asset? = getAssetStream(context, file)
        val inputStream: InputStream? = asset?.inputStream
        if (asset == null || inputStream == null) {
            response.code(404)
            response.end()
            return
        }
        // Content-Length comes from the asset's available byte count, which is also the number of
        // bytes pumped below.
        response.headers.set("Content-Length", asset.available.toString())
        response.headers.add("Content-Type", getContentType(asset.path))
        response.code(200)
        // The completion callback ends the response and closes the stream once the pump finishes.
        Util.pump(inputStream, asset.available.toLong(), response) {
            response.end()
            StreamUtility.closeQuietly(asset.inputStream)
        }
    }
}
