/*
 * Stores one HTTP Basic credential as the Base64 of "username:password" in SharedPreferences
 * through SPUtils, and compares incoming requests against it. init writes a default only when
 * nothing is stored, so it must run before check can ever succeed. check takes the text after the
 * "Basic " prefix length from the request header and compares it with the stored string. pwd
 * handles the password-change form: the old password is re-encoded and compared the same way
 * before the new one is encoded and saved.
 */
package com.galbero.webcontrol.http

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.SPUtils
import com.koushikdutta.async.http.Multimap
import com.koushikdutta.async.http.body.AsyncHttpRequestBody
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.galbero.util.LogUtil

object AuthenticationUtil {
    /**
     * Preference key shared by check, verifyOriginalPassword, saveNewPassword and init, so all of
     * them read and write the same stored token.
     */
    private const val AUTHORIZATION_BASIC_PWD = "http_authorization_basic"
    private const val REQUEST_AUTH_HEADER_KEY = "authorization"

    private const val REQUEST_AUTH_HEADER_VALUE_PREFIX = "Basic "
    const val RESPONSE_AUTH_HEADER_KEY = "WWW-Authenticate"
    /**
     * Sent with a 401 response so that browsers open their Basic login prompt and retry with an
     * Authorization header.
     */
    const val RESPONSE_AUTH_HEADER_VALUE = "Basic realm=\"www.vendor.example\""

    /**
     * Returns false for a null request, a missing or too-short header, or any token that differs
     * from the stored one. For example, the header "Basic YWJj" (10 characters) yields "YWJj",
     * while "Basic " alone yields null.
     */
    fun check(request: AsyncHttpServerRequest?): Boolean {
        if (request == null){
            return false
        }

        val authHeaderValue = request.headers[REQUEST_AUTH_HEADER_KEY]

        // The header must be longer than the prefix so that at least one character of token
        // remains after it.
        val basic = if (authHeaderValue.isNullOrEmpty() || authHeaderValue.length <= REQUEST_AUTH_HEADER_VALUE_PREFIX.length){
            null
        } else { //合法的basic
            authHeaderValue.substring(REQUEST_AUTH_HEADER_VALUE_PREFIX.length)//去掉 “Basic ” 前缀，剩下base64编码字符串
        }
        val cachedBasic = SPUtils.getInstance().getString(AUTHORIZATION_BASIC_PWD)
        LogUtil.TimberWrapper.d("[cachedBasic:${cachedBasic != null},basic:${basic != null}]")
        // The comparison is an exact string match of the Base64 text, so true needs both an
        // extracted token and equality with the stored value.
        return basic != null && basic == cachedBasic
    }

    /**
     * Returns the response body text: "" for a non-POST request, a body that is not a form
     * Multimap, or a missing field; "OK" after saving; otherwise a wrong-password message. pass1
     * is read only after pass0 verifies, so a correct pass0 without pass1 returns "" and leaves
     * the stored value unchanged.
     */
    fun pwd(request: AsyncHttpServerRequest?):String{
        val method = request?.method
        LogUtil.TimberWrapper.d("method:$method")
        if ("POST" != method) {
            return ""
        }
        // The non-null assertion holds because method equalled "POST", which a null request cannot
        // give.
        val postBody = request!!.getBody<AsyncHttpRequestBody<*>>()?.get() as? Multimap ?: return ""
        LogUtil.TimberWrapper.d("postBody received")
        val pass0 = postBody.getString("pass0") ?: return ""
        val verifyOld = verifyOriginalPassword(pass0)
        if (verifyOld){
            val pass1 = postBody.getString("pass1") ?: return ""
            saveNewPassword(pass1)
            return "OK"
        }else{
            return "Old password is wrong"
        }
    }

    /**
     * The username is fixed inside combination, so the stored value equals what a browser sends
     * for that username and this password; any earlier value is overwritten.
     */
    fun saveNewPassword(pass1:String){
        val combination = combination(pass1)
        val encodeToString = EncodeUtils.base64Encode2String(combination.toByteArray())
        SPUtils.getInstance().put(AUTHORIZATION_BASIC_PWD,encodeToString)
    }

    /**
     * Compares encodings, not raw passwords, using the same encoding steps as saveNewPassword.
     */
    fun verifyOriginalPassword(pass0:String):Boolean{
        val combination = combination(pass0)
        val encodeToString = EncodeUtils.base64Encode2String(combination.toByteArray())
        return encodeToString == SPUtils.getInstance().getString(AUTHORIZATION_BASIC_PWD)
    }

    fun combination(password:String):String{
        return combination("admin",password)
    }

    /**
     * Joins with a colon as Basic authentication requires; for example ("a", "b") gives "a:b".
     */
    fun combination(username:String,password:String):String{
        return "$username:$password"
    }

    /**
     * Writes only when the key is absent, so a changed password survives restarts and repeated
     * calls do nothing.
     */
    fun init(){
        if (SPUtils.getInstance().contains(AUTHORIZATION_BASIC_PWD)){
            return
        }
        val combination = combination("admin", "vendor")
        val encodeToString = EncodeUtils.base64Encode2String(combination.toByteArray())
        SPUtils.getInstance().put(AUTHORIZATION_BASIC_PWD,encodeToString)
    }
}
