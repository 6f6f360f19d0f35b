/*
 * Runs the web login lifecycle. It renders the login, setup and status pages, authenticates users
 * from a form, a login extension, auto-login cookies or a one-time share token, and handles
 * logout. Every credential path ends in getModelAndViewForLogin, which checks lock, IP,
 * session-limit, group and password-age rules in order. It then stores a LoginUser under the
 * session attribute "ariesuser" and in LoginUserStore, and redirects with flash attributes. Token
 * login takes two requests: redirect validates the token and leaves an "embeddedLogin" list in the
 * session, and embeddedAuthenticate accepts only a POST whose id, group and url match that list.
 * LoginUserStore and PushUser.pushWebSocketMap are shared state used to count and list sessions
 * and to push forced logout or ban messages.
 */
package com.aries.view.web

import com.aries.extension.handler.LoginHandler
import com.aries.extension.handler.SSOLoginHandler
import com.aries.view.ExtensionLoader
import com.aries.view.Logger
import com.aries.view.cache.AuthenticationManager
import com.aries.view.cache.systemevent.SystemEvent
import com.aries.view.config.ConfigValue
import com.aries.view.domain.LoginUser
import com.aries.view.domain.User
import com.aries.view.domain.UserPasswordPolicy
import com.aries.view.extension.handler.Login
import com.aries.view.listener.LoginUserStore
import com.aries.view.push.PushUser
import com.aries.view.service.AuthTokenService
import com.aries.view.service.ExtensionService
import com.aries.view.service.GroupService
import com.aries.view.service.MenuService
import com.aries.view.service.UserService
import com.aries.view.util.HttpUtils
import com.aries.view.util.I18nManager
import com.aries.view.util.IPAddrPattern
import com.aries.view.util.RequestUtils
import com.aries.view.util.jwt.JWTStatusDef
import com.aries.view.util.jwt.JWTTypeDef
import com.aries.view.util.jwt.JWTUtil
import com.aries.view.web.def.AccessStatusDef
import com.nhncorp.lucy.security.xss.XssPreventer

import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeoutException

import javax.servlet.http.Cookie
import javax.servlet.http.HttpServletResponse

import org.apache.http.client.utils.URLEncodedUtils
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller
import org.springframework.ui.ModelMap
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.context.request.WebRequest
import org.springframework.web.servlet.ModelAndView
import org.springframework.web.servlet.support.RequestContextUtils
import org.springframework.web.servlet.view.RedirectView

/**
 * Spring controller whose endpoints all sit under /login or /logout; the five services are
 * constructor-injected and no per-request data is kept in fields.
 */
@Controller
class LoginController @Autowired constructor(private val groupService: GroupService,
                                              private val userService: UserService,
                                              private val menuService: MenuService,
                                              private val extensionService: ExtensionService,
                                              private val authTokenService: AuthTokenService) : BaseController() {

    /**
     * Serves the login form. The pattern /login* matches single-segment paths such as /login or
     * /loginForm, but not /login/setup, which has its own handler.
     */
    @RequestMapping(method = [RequestMethod.GET], value = ["/login*"])
    fun login(request: WebRequest?, response: HttpServletResponse): ModelAndView {
        // With no users stored at all, the browser is sent to the first-account setup page.
        if (userService.list().isEmpty()) {
            response.sendRedirect("/login/setup")
        }

        // The non-null cast throws if the session holds no LoginUser under "ariesuser", so this
        // handler relies on that attribute being present before the form is shown.
        val loginUser = RequestUtils.getSession(request).getAttribute("ariesuser") as LoginUser
        // A session that already completed a full login is routed to /logout, which invalidates it
        // and sends the browser back to /login.
        if (loginUser.isRealLogIn) {
            response.sendRedirect("/logout")
        }

        var tplPath = "user/login"
        // getModelAndViewForLogin stores a LoginUser with an id but no group when the account's
        // groupId is empty, so such a session sees the wait page instead of the form.
        if (loginUser.id != null && loginUser.group == null) { // is signed up user
            tplPath = "user/wait"
        }

        // Flash attributes from a preceding redirect, such as the msg code set by a failed login,
        // become this view's model, so they survive the redirect back to the form.
        val mav = ModelAndView(tplPath, RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
        // Sign-up is offered only when no login extension is loaded and the configuration enables
        // it.
        mav.addObject("useSignUp", ExtensionLoader.getLogin() == null && ConfigValue.use_sign_up)
        mav.addObject("useAutoLogin", ConfigValue.use_auto_login)
        return mav
    }

    /**
     * Setup page for creating the first account; once any user exists, the browser is sent to
     * /login instead.
     */
    @RequestMapping(method = [RequestMethod.GET], value = ["/login/setup"])
    fun admin(request: WebRequest?, response: HttpServletResponse): ModelAndView {
        if (userService.list().isNotEmpty()) {
            response.sendRedirect("/login")
        }

        return ModelAndView("user/setup", RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
    }

    /**
     * The wait, lock, change and message handlers only render their template with the incoming
     * flash map; getModelAndViewForLogin decides which of them a login attempt reaches.
     */
    @RequestMapping(method = [RequestMethod.GET], value = ["/login/wait"])
    fun wait(request: WebRequest?): ModelAndView {
        return ModelAndView("user/wait", RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
    }

    @RequestMapping(method = [RequestMethod.GET], value = ["/login/lock"])
    fun lock(request: WebRequest?): ModelAndView {
        return ModelAndView("user/lock", RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
    }

    @RequestMapping(method = [RequestMethod.GET], value = ["/login/change"])
    fun change(request: WebRequest?): ModelAndView {
        return ModelAndView("user/change", RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
    }

    @RequestMapping(method = [RequestMethod.GET], value = ["/login/message"])
    fun message(request: WebRequest?): ModelAndView {
        return ModelAndView("user/message", RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request)))
    }

    /**
     * Validates a share-URL token. On success it renders embedded_login with the issuer, group,
     * url and remaining query parameters for the POST to /login/embedded. Each failure writes a
     * JWTStatusDef name under status and renders embedded_fail.
     */
    @RequestMapping(method = [RequestMethod.GET], value = ["/login/redirect"])
    fun redirect(@RequestParam(required = false) token: String?, request: WebRequest): ModelAndView {
        // The output flash map is both the model of the rendered view and the place status is
        // written; getFailView reuses it, so any status set below reaches the fail page.
        val redirectMap = RequestContextUtils.getOutputFlashMap(RequestUtils.getRequest(request))

        fun getFailView(): ModelAndView {
            return ModelAndView("user/embedded_fail", redirectMap)
        }

        if (token == null) {
            redirectMap["status"] = JWTStatusDef.REQUIRED_TOKEN_PARAMETER.name
        } else {
            // The request parameter is a lookup key: the stored JWT is fetched from
            // authTokenService, and an unknown key yields NON_EXISTENT_TOKEN.
            val jwt = authTokenService.getRealToken(token)
            if (jwt == null) {
                redirectMap["status"] = JWTStatusDef.NON_EXISTENT_TOKEN.name
            } else {
                // A JWT that cannot be parsed returns the fail view with no status set.
                val data = JWTUtil.parseJWT(jwt) ?: return getFailView()
                if (data.status != JWTStatusDef.SUCCESS) {
                    redirectMap["status"] = data.status.name
                } else {
                    val id = data.id
                    // Only tokens whose id names SHARE_URL are accepted. Kotlin's enum valueOf
                    // throws IllegalArgumentException for an id that is not a JWTTypeDef constant.
                    if (JWTTypeDef.valueOf(id) != JWTTypeDef.SHARE_URL) {
                        redirectMap["status"] = JWTStatusDef.INVALID_TOKEN_TYPE.name
                    } else {
                        // AuthenticationManager tracks how many uses the token has left; once none
                        // remain, the status is DEPLETED_USING_TOKENS. The count is decreased only
                        // on the success path below, so later failed checks do not consume a use.
                        if (AuthenticationManager.isValidTokenCount(token)) {
                            val loginUser = RequestUtils.getUser(request)
                            // A session already bound to a unique access URL may use a token only
                            // if that token was issued by the same user id; any other case gives
                            // DUPLICATE_USER_SESSION.
                            if (loginUser.uniqueAccessUrl == null || loginUser.id == data.issuer) {
                                val group = data.claims["group"] as String?
                                val url = data.claims["url"] as String?
                                if (loginUser.group != null && loginUser.group.id != group) {
                                    redirectMap["status"] = JWTStatusDef.INVALID_GROUP_PERMISSION.name
                                } else {
                                    // Every request parameter except token is re-encoded. For
                                    // example, ?token=abc&from=10&to=20 gives params
                                    // "from=10&to=20", which embeddedAuthenticate appends to the
                                    // target url.
                                    val paramList = ArrayList<BasicNameValuePair>()
                                    val params = request.parameterNames
                                    for (i in params) {
                                        if (i != "token") {
                                            paramList.add(BasicNameValuePair(i, request.getParameter(i)))
                                        }
                                    }
                                    redirectMap["id"] = data.issuer
                                    redirectMap["group"] = group
                                    redirectMap["url"] = url
                                    redirectMap["params"] = URLEncodedUtils.format(paramList, "UTF-8")
                                    redirectMap["status"] = data.status!!.name

                                    val remainCount = AuthenticationManager.decreaseTokenCount(token)
                                    // This list is what embeddedAuthenticate compares against its
                                    // posted id, group and url; that handler removes it on first
                                    // use, so one redirect allows one login.
                                    RequestUtils.getSession(request).setAttribute("embeddedLogin", listOf(data.issuer, group, url))
                                    Logger.debug("Token Authentication: ${data.id}/${data.issuer}/$group/$url (${remainCount})")
                                    return ModelAndView("user/embedded_login", redirectMap)
                                }
                            } else {
                                redirectMap["status"] = JWTStatusDef.DUPLICATE_USER_SESSION.name
                            }
                        } else {
                            redirectMap["status"] = JWTStatusDef.DEPLETED_USING_TOKENS.name
                        }
                    }
                }
            }
        }

        return getFailView()
    }

    /**
     * Second step of token login. A session that is not yet fully logged in is accepted only with
     * the exact embeddedLogin list written by redirect, so the POST cannot name an arbitrary id.
     */
    @RequestMapping(method = [RequestMethod.POST], value = ["/login/embedded"])
    fun embeddedAuthenticate(@RequestParam id: String?,
                             @RequestParam group: String?,
                             @RequestParam url: String,
                             @RequestParam params: String?,
                             request: WebRequest?): ModelAndView {
        var existLoginUser = RequestUtils.getUser(request)

        if (!existLoginUser.isRealLogIn) { // an already logged-in user is not logged in again
            // List equality compares element by element and in order: [u1, g1, /dashboard/x]
            // matches only those three values, and a missing attribute (null) never equals the
            // list.
            if (RequestUtils.getSession(request).getAttribute("embeddedLogin") != listOf(id, group, url)) {
                return ModelAndView("user/embedded_fail")
            }
            RequestUtils.getSession(request).removeAttribute("embeddedLogin")
            val userObj = userService.find(id)
            val groupObj = groupService.find(group)

            // Ids unknown to userService still get a session: the id doubles as the name, the
            // theme is classic, and the language is the browser's best match.
            existLoginUser = LoginUser(id, if (userObj == null) id else userObj.name, true)
            existLoginUser.themeName = if (userObj == null) "classic" else userObj.themeName
            existLoginUser.language = if (userObj == null) I18nManager.getBestLanguage(RequestUtils.getRequest(request)) else userObj.language
            // A group unknown to groupService falls back to the guest group.
            existLoginUser.group = groupObj ?: groupService.find("guest")
            existLoginUser.clientIp = RequestUtils.getRemoteAddr(request)
            // uniqueAccessUrl marks the session as token-bound; redirect later rejects tokens from
            // other issuers for this session.
            existLoginUser.uniqueAccessUrl = url

            val loginSession = RequestUtils.getSession(request)
            loginSession.setAttribute("ariesuser", existLoginUser)
            printAccessLog("LOGIN", existLoginUser, AccessStatusDef.SUCCESS_TOKEN)
        }

        // Model attributes are not exposed, so nothing from the model is appended to the
        // redirect's query string.
        var rv = RedirectView()
        rv.setExposeModelAttributes(false)
        // params is joined with ? or & depending on whether url already has a query: url /a?x=1
        // with params y=2 gives /a?x=1&y=2, and null or empty params leave url unchanged.
        rv.url = if (params == null || params == "") url else "$url" + (if (url.contains("?")) "&" else "?") + params

        return ModelAndView(rv)
    }

    /**
     * Rebuilds credentials from the ID<port> and PASSWORD<port> cookies that getCookieLogin
     * writes. autoLogin is passed as true, so a login that reaches the cookie step renews both
     * cookies for another seven days.
     */
    @RequestMapping(method = [RequestMethod.POST], value = ["/login/auto"])
    fun autoAuthenticate(request: WebRequest, response: HttpServletResponse): ModelAndView {
        val id = RequestUtils.getCookie(request, "ID" + ConfigValue.listen_port)
        val password = RequestUtils.getCookie(request, "PASSWORD" + ConfigValue.listen_port)

        val user = userService.authenticateEncrypt(id, password)
        return getModelAndViewForLogin(id, user, request, response, true, "/login", false)
    }

    /**
     * Consults a login extension only when its stype is 2, its first class is registered with
     * extensionService under 3, and it implements SSOLoginHandler. userService.authenticate then
     * checks the id and password returned by preHandle. Any other case passes a null user on,
     * which counts a failure and redirects to /login/message.
     */
    @RequestMapping(method = [RequestMethod.POST, RequestMethod.GET], value = ["/login/sso"])
    fun authenticate(webRequest: WebRequest, response: HttpServletResponse): ModelAndView {
        val loginAdapter: Any?
        var user: User? = null
        var triedUserId: String? = null

        val extension = ExtensionLoader.getLogin()
        if (extension != null && extension.stype.toInt() == 2) {
            loginAdapter = extension.classes[0]
            if (extensionService.existExtensionInfo(3, loginAdapter.javaClass.name) && loginAdapter is SSOLoginHandler) {
                val tmpUser  = loginAdapter.preHandle(RequestUtils.getRequest(webRequest))
                if (tmpUser != null) {
                    triedUserId = tmpUser.id
                    user = userService.authenticate(tmpUser.id, tmpUser.password)
                }
            }
        }

        return getModelAndViewForLogin(triedUserId, user, webRequest, response, false, "/login/message", false)
    }

    /**
     * A loaded extension registered under 3 is tried first, and createUserViaLoginHandler syncs
     * its user into the store. If that yields nothing, the local store is used, but accounts
     * flagged isAdapterMode are refused there, so adapter-created accounts log in only through the
     * adapter.
     */
    @RequestMapping(method = [RequestMethod.POST], value = ["/login/page"])
    fun authenticate(@RequestParam(required = false) id: String,
                     @RequestParam(required = false) password: String,
                     @RequestParam(required = false, defaultValue = "false") autoLogin: Boolean,
                     webRequest: WebRequest,
                     response: HttpServletResponse): ModelAndView {
        val loginAdapter: Any?
        var user: User? = null
        var useLoginPageAndSSOLoginAdapter = false

        val extension = ExtensionLoader.getLogin()
        if (extension != null) {
            loginAdapter = extension.classes[0]
            if (extensionService.existExtensionInfo(3, loginAdapter.javaClass.name)) {
                user = createUserViaLoginHandler(loginAdapter, id, password)
                // With an SSO handler installed, getModelAndViewForLogin later limits this form
                // login to the admin group. The flag is set whenever the extension is registered,
                // even if the adapter returned no user.
                useLoginPageAndSSOLoginAdapter = loginAdapter is SSOLoginHandler
            }
        }

        if (user == null) {
            user = userService.authenticate(id, password)
            if (user?.isAdapterMode == true) {
                user = null
            }
        }

        return getModelAndViewForLogin(id, user, webRequest, response, autoLogin, "/login", useLoginPageAndSSOLoginAdapter)
    }

    /**
     * Asks a Login or LoginHandler adapter to authenticate; both branches are identical apart from
     * the adapter type. Missing id and name fall back to the typed id, password to the typed one,
     * group to admin, and defaultMenuCode to the adapter's redirect url or empty. Any other
     * adapter type returns null.
     */
    private fun createUserViaLoginHandler(loginAdapter: Any, id: String, password: String): User? {
        var dbUser: User? = null
        if (loginAdapter is Login) {
            val user = loginAdapter.preHandle(id, password)
            val url = loginAdapter.redirect(id, password)
            if (user != null) {
                dbUser = User()
                dbUser.id = if (user.id == null) id else user.id
                dbUser.password = if (user.password == null) password else user.password
                dbUser.name = if (user.name == null) id else user.name
                dbUser.groupId = if (user.groupId == null) "admin" else user.groupId
                dbUser.defaultMenuCode = url ?: ""
                dbUser.email = if (user.email == null) "" else user.email
                dbUser.company = if (user.company == null) "" else user.company
                dbUser.dept = if (user.dept == null) "" else user.dept
                dbUser.jobTitle = if (user.jobTitle == null) "" else user.jobTitle
                dbUser.cellphone = if (user.cellphone == null) "" else user.cellphone
                dbUser.isAdapterMode = true
            }
        } else if (loginAdapter is LoginHandler) {
            val user = loginAdapter.preHandle(id, password)
            val url = loginAdapter.redirect(id, password)
            if (user != null) {
                dbUser = User()
                dbUser.id = if (user.id == null) id else user.id
                dbUser.password = if (user.password == null) password else user.password
                dbUser.name = if (user.name == null) id else user.name
                dbUser.groupId = if (user.groupId == null) "admin" else user.groupId
                dbUser.defaultMenuCode = url ?: ""
                dbUser.email = if (user.email == null) "" else user.email
                dbUser.company = if (user.company == null) "" else user.company
                dbUser.dept = if (user.dept == null) "" else user.dept
                dbUser.jobTitle = if (user.jobTitle == null) "" else user.jobTitle
                dbUser.cellphone = if (user.cellphone == null) "" else user.cellphone
                dbUser.isAdapterMode = true
            }
        }
        // A first-time adapter user is saved as built. A known user keeps its stored language,
        // counters, lock flag, dates, theme, push and sound settings, group, name and default
        // menu, so only the password and contact fields come from the adapter.
        if (dbUser != null) {
            if (!userService.exist(dbUser.id)) {
                userService.save(dbUser)
            } else {
                val oldUser = userService.find(dbUser.id)
                dbUser.language = oldUser.language
                dbUser.loginFailCnt = oldUser.loginFailCnt
                dbUser.isLoginLock = oldUser.isLoginLock
                dbUser.lastDt = oldUser.lastDt
                dbUser.checkAlarmDt = oldUser.checkAlarmDt
                dbUser.themeName = oldUser.themeName
                dbUser.isSoundPush = oldUser.isSoundPush
                dbUser.isBrowserPush = oldUser.isBrowserPush
                dbUser.isDesktopPush = oldUser.isDesktopPush
                dbUser.isEmailPush = oldUser.isEmailPush
                dbUser.isNormalSound = oldUser.isNormalSound
                dbUser.isWarningSound = oldUser.isWarningSound
                dbUser.isFatalSound = oldUser.isFatalSound
                dbUser.expandedDashboardTargetCount = oldUser.expandedDashboardTargetCount
                // These conditional assignments always end with the stored value; for example, an
                // adapter group of admin does not override a stored group of guest.
                if (oldUser.groupId != dbUser.groupId) { dbUser.groupId = oldUser.groupId }
                if (oldUser.name != dbUser.name) { dbUser.name = oldUser.name }
                if (oldUser.defaultMenuCode != dbUser.defaultMenuCode) { dbUser.defaultMenuCode = oldUser.defaultMenuCode }
                userService.modify(dbUser)
            }
        }

        return dbUser
    }

    /**
     * Decides the outcome of every credential check. A null user counts a failure for
     * triedLoginId. Otherwise the checks run in order: forced lock, IP pattern, session limit,
     * empty group, failed-attempt lock, SSO admin-only. The first check that fails picks the
     * redirect and access-log status. Only the final branch sets isRealLogIn, and the flash map
     * carries msg, or id and delay for a password change.
     */
    private fun getModelAndViewForLogin(triedLoginId: String?, user: User?, request: WebRequest?, response: HttpServletResponse, autoLogin: Boolean, loginTemplate: String, useLoginPageAndSSOLoginAdapter: Boolean): ModelAndView {
        // loginId is the account's id, or unknown when there is no account; the failure branch
        // logs triedLoginId instead, so rejected attempts keep the id that was typed.
        val loginId = user?.id ?: "unknown"
        val redirectMap = RequestContextUtils.getOutputFlashMap(RequestUtils.getRequest(request))
        val policy = userService.getPasswordPolicy()
        val loginSession = RequestUtils.getSession(request)
        val clientIP = RequestUtils.getRemoteAddr(request)
        // A fresh LoginUser is built for each attempt; it is put into the session and
        // LoginUserStore only once the forced-lock, IP and session-limit checks have passed.
        val loginUser = LoginUser()

        var isRealLogIn = false
        loginUser.id = loginId
        loginUser.clientIp = clientIP
        loginUser.browser = HttpUtils.getBrowser(RequestUtils.getRequest(request))
        loginUser.sessionId = loginSession.id

        // rv starts at loginTemplate, which is /login for the form and cookie paths and
        // /login/message for SSO; branches below overwrite it.
        var rv = RedirectView(loginTemplate)
        rv.setExposeModelAttributes(false)

        if (user != null) {
            val groupId = user.groupId
            loginUser.name = user.name
            loginUser.themeName = user.themeName
            loginUser.expandedDashboardTargetCount = user.expandedDashboardTargetCount
            if (user.language != null && user.language != "") { // without a saved language, the browser's best language is stored
                loginUser.language = user.language
            } else {
                val language = I18nManager.getBestLanguage(RequestUtils.getRequest(request))
                loginUser.language = language
                userService.saveLanguage(loginUser.id, language)
            }

            // An administratively locked account is refused before any IP or session-limit check
            // runs.
            if (user.isLoginLock) {
                redirectMap["msg"] = "M0296" // LoginLock
                rv.url = "/login/lock"
                printAccessLog("LOGIN", loginUser, AccessStatusDef.FORCED_LOCKED_USER)
            } else {
                val userPolicy = userService.getLoginUserPolicy()
                // A totalSessionCount of zero or less disables the session limit.
                val limitCount = userPolicy.totalSessionCount

                if (!checkIPCanAccess(groupId, clientIP)) {
                    redirectMap["msg"] = "M0491" // IP Permission
                    rv.url = loginTemplate
                    printAccessLog("LOGIN", loginUser, AccessStatusDef.ACCESS_LIMITED_IP)
                } else if (limitCount > 0 && getSessionUserCount() >= limitCount && groupId != "admin") {
                    redirectMap["msg"] = "M0298" // Max User
                    rv.url = loginTemplate
                    printAccessLog("LOGIN", loginUser, AccessStatusDef.SESSION_OVERFLOW)
                } else {
                    // An empty groupId means no group has been assigned yet. The session is stored
                    // with an id but no group and sent to /login/wait, which the login page also
                    // shows for such sessions.
                    if (groupId != "") {
                        var group = groupService.find(groupId)
                        if (group == null) {
                            group = groupService.find("guest")
                            Logger.warn("The '$groupId' user group does not exist, so we set it to the 'guest' user group")
                        }
                        loginUser.group = group
                        // Failed-attempt lock: with signLockCount 5, a user whose loginFailCnt is
                        // 5 or more is refused even with the right password; a value of 0 disables
                        // the check.
                        if (policy.signLockCount > 0 && user.loginFailCnt >= policy.signLockCount) {
                            redirectMap["msg"] = "M0278" // SignLock
                            rv.url = "/login/lock"
                            printAccessLog("LOGIN", loginUser, AccessStatusDef.LOCKED_USER)
                        } else {
                            // When the form login was used while an SSO adapter is installed, only
                            // admin-group users may finish it.
                            if (useLoginPageAndSSOLoginAdapter && loginUser.group.id != "admin") {
                                redirectMap["msg"] = "M0574" // Only the 'admin' user group can be allowed.
                                rv.url = loginTemplate
                                printAccessLog("LOGIN", loginUser, AccessStatusDef.WRONG_ACCESS)
                            } else {
                                // A redirect parameter from the request wins over the user's
                                // defaultMenuCode. For the dashboard, realtime, analysis and
                                // statistics areas, the group's permission list is checked, and a
                                // denied url lands on the area root, such as /dashboard.
                                val redirectUrl = HttpUtils.getRedirectParam(RequestUtils.getRequest(request), false)
                                val defaultUrl = if (redirectUrl == "") user.defaultMenuCode else redirectUrl
                                if (defaultUrl == "") {
                                    rv.url = "/"
                                } else if (defaultUrl.contains("/dashboard/")) {
                                    rv.url = getUrlWithCheckPermission("dashboard", defaultUrl, loginUser.group.dashboard)
                                } else if (defaultUrl.contains("/realtime/")) {
                                    rv.url = getUrlWithCheckPermission("realtime", defaultUrl, loginUser.group.realtime)
                                } else if (defaultUrl.contains("/analysis/")) {
                                    rv.url = getUrlWithCheckPermission("analysis", defaultUrl, loginUser.group.analysis)
                                } else if (defaultUrl.contains("/statistics/")) {
                                    rv.url = getUrlWithCheckPermission("statistics", defaultUrl, loginUser.group.statistics)
                                } else {
                                    rv.url = defaultUrl
                                }
                                // Only a fully successful login clears the failed-attempt counter.
                                userService.resetLoginFailCount(loginId)
                                printAccessLog("LOGIN", loginUser, AccessStatusDef.SUCCESS)
                                isRealLogIn = true
                            }
                        }
                    } else {
                        rv.url = "/login/wait"
                        printAccessLog("LOGIN", loginUser, AccessStatusDef.UNAUTHORIZED_USER)
                    }

                    // Cookies are written whenever this branch is reached, including the wait,
                    // failed-attempt-lock and admin-only cases; they hold the user's id and stored
                    // password value.
                    if (autoLogin) {
                        val cookieId = getCookieLogin("ID", user.id)
                        val cookiePwd = getCookieLogin("PASSWORD", user.password)
                        response.addCookie(cookieId)
                        response.addCookie(cookiePwd)
                    }

                    // The session value and the LoginUserStore entry are keyed by the servlet
                    // session id; addSessionUser removes any earlier entry for that id first.
                    loginSession.setAttribute("ariesuser", loginUser)
                    val id = loginSession.id
                    addSessionUser(id, loginUser)

                    // When duplicate logins are disabled, the other push sockets of the same user
                    // id receive forcedLogout.
                    preventDuplicateUser(loginUser)
                }
            }

            // Password age: changePwdDt holds epoch milliseconds as text, and changingDate counts
            // days. With changingDate 90, once 90 × 86,400,000 ms have passed since the last
            // change, an otherwise real login is sent to /login/change with the id and delay flag.
            // The check runs only after a real login, so blocked users are never asked.
            if (isRealLogIn && policy.isEnablePasswordPolicy && user.changePwdDt != null && user.changePwdDt!!.isNotEmpty() &&
                    user.changePwdDt!!.toLong() + 1000L * 60L * 60L * 24L * policy.changingDate <= System.currentTimeMillis()) {
                redirectMap["id"] = user.id
                redirectMap["delay"] = policy.isDelayPeriod
                rv.url = "/login/change"
                printAccessLog("LOGIN", loginUser, AccessStatusDef.PASSWORD_CHANGE_USER)
                isRealLogIn = true
            }
        } else {
            // Without account data, the failure is counted and logged under the id that was typed.
            userService.addLoginFailCount(triedLoginId)
            redirectMap["msg"] = "M0003" // Not Match Password
            rv.url = loginTemplate
            printAccessLogV2("LOGIN", triedLoginId, loginUser.clientIp, AccessStatusDef.INVALID_USER)
        }
        // isRealLogIn is written onto loginUser only after every check, including the password-age
        // step.
        loginUser.isRealLogIn = isRealLogIn

        return ModelAndView(rv, redirectMap)
    }

    /**
     * Returns defaultUrl when menuService permits it for the group's values, otherwise the area
     * root; for example, dashboard gives /dashboard.
     */
    private fun getUrlWithCheckPermission(url: String, defaultUrl: String, values: Array<String>): String {
        return if (!menuService.isPermission(url, defaultUrl, values)) "/$url" else defaultUrl
    }

    /**
     * Tells the browser whether its reported UTC offset, in minutes, equals the server's current
     * one.
     */
    @RequestMapping(method = [RequestMethod.POST], value = ["/login/timezone"])
    @ResponseBody
    fun checkTimezone(@RequestParam browserOffset: Int): Boolean {
        return equalTimezone(browserOffset)
    }

    /**
     * Lists each non-null LoginUserStore entry as a map; isSelf marks the caller's own entry by
     * comparing session ids. The caller's session must hold a LoginUser, or the cast throws.
     */
    @RequestMapping(params = ["format=json"], method = [RequestMethod.GET], value = ["/login/list"])
    @ResponseBody
    fun getLoginUserList(request: WebRequest?): List<Map<String, Any?>> {
        val selfUser = RequestUtils.getSession(request).getAttribute("ariesuser") as LoginUser
        val list: MutableList<Map<String, Any?>> = ArrayList()

        for (loginUser in LoginUserStore.all) {
            if (loginUser != null) {
                val user: MutableMap<String, Any?> = HashMap()
                user["sessionId"] = loginUser.sessionId
                user["id"] = loginUser.id
                user["clientIp"] = loginUser.clientIp
                user["browser"] = loginUser.browser
                user["lastDt"] = loginUser.lastDt
                user["isSelf"] = loginUser.sessionId == selfUser.sessionId

                list.add(user)
            }
        }

        return list
    }

    /**
     * Returns true only when duplicate logins are disabled and some push socket already belongs to
     * the given id; with duplicates allowed, it always returns false.
     */
    @RequestMapping(params = ["format=json"], method = [RequestMethod.POST], value = ["/login/duplicate"])
    @ResponseBody
    fun checkDuplicateUser(@RequestParam id: String): Boolean {
        val policy = userService.getLoginUserPolicy()
        if (!policy.isDuplicatedLogin) {
            for (integer in PushUser.pushWebSocketMap.keys) {
                val pUser = PushUser.pushWebSocketMap[integer]
                if (pUser != null) {
                    val dbUser = pUser.user
                    if (dbUser != null && dbUser.id == id) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Only a fully logged-in admin may ban. Every push socket whose session equals the given value
     * receives forcedBan with the admin's ip and browser. A JSON or send failure returns false
     * before the store entry is removed; otherwise the entry is deleted and true is returned, even
     * when no socket matched.
     */
    @RequestMapping(params = ["format=json"], method = [RequestMethod.POST], value = ["/login/ban"])
    @ResponseBody
    fun forcedBanUser(@RequestParam session: String, request: WebRequest?): Boolean {
        val user = RequestUtils.getSession(request).getAttribute("ariesuser") as LoginUser
        if (!user.isRealLogIn || user.group?.id != "admin") {
            return false
        }
        for (integer in PushUser.pushWebSocketMap.keys) {
            val pUser = PushUser.pushWebSocketMap[integer]
            if (pUser != null && pUser.session == session) {
                val result = JSONObject()
                try {
                    val data = JSONObject()
                    data.put("ip", user.clientIp)
                    data.put("browser", user.browser)
                    result.put("key", "forcedBan")
                    result.put("data", data)
                    pUser.socket.sendStringByFuture(result.toString())
                } catch (e: JSONException) {
                    Logger.error(e)
                    return false
                } catch (e: IOException) {
                    Logger.error(e)
                    return false
                } catch (e: TimeoutException) {
                    Logger.error(e)
                    return false
                }
            }
        }
        deleteSessionUser(session)
        return true
    }

    /**
     * Self sign-up from the login screen, open only to sessions without a group. Checks run in
     * order: required fields, id characters, existing id, then the password policy when enabled.
     * Text fields are escaped with XssPreventer, the password is passed to userService.save as
     * given, and no groupId is set here.
     */
    @RequestMapping("/login/user/save")
    @ResponseBody
    fun saveNoLogin(@RequestParam id: String,
                    @RequestParam name: String,
                    @RequestParam password: String,
                    @RequestParam(required = false, defaultValue = "") company: String?,
                    @RequestParam(required = false, defaultValue = "") dept: String?,
                    @RequestParam(required = false, defaultValue = "") jobTitle: String?,
                    @RequestParam(required = false, defaultValue = "") cellphone: String?,
                    @RequestParam(required = false, defaultValue = "") email: String?,
                    request: WebRequest?): String {
        val loginUser = RequestUtils.getSession(request).getAttribute("ariesuser") as LoginUser
        if (loginUser.group != null) {
            return "M0329" // No permission
        } else {
            val policy = userService.getPasswordPolicy()
            if (id != "" && password != "" && name != "") {
                if (!userService.checkUserId(id)) {
                    return "M0118" // invalid character
                } else {
                    if (!userService.exist(id)) {
                        if (policy.isEnablePasswordPolicy && !userService.checkUserPasswordPolicy(password)) {
                            return "M0104" // not matched password policy
                        } else {
                            val user = User()
                            user.id = id
                            user.name = XssPreventer.escape(name)
                            user.password = password
                            user.company = XssPreventer.escape(company)
                            user.dept = XssPreventer.escape(dept)
                            user.jobTitle = XssPreventer.escape(jobTitle)
                            user.cellphone = XssPreventer.escape(cellphone)
                            user.email = XssPreventer.escape(email)

                            userService.save(user)
                            // The cached system event carries the raw, unescaped name and fields,
                            // unlike the saved user.
                            SystemEvent.putOnCache(10, SystemEvent.EventMessageV2(id, id, mapOf(
                                    "id" to id, "name" to name, "company" to company, "dept" to dept, "cellphone" to cellphone, "email" to email
                            )))
                            return "M0107" // save
                        }
                    } else {
                        return "M0101" // existing ID
                    }
                }
            } else {
                return "M0103" // insert id, password, name
            }
        }
    }

    /**
     * Creates the first account in the admin group, and is refused once any user exists.
     * changePwdDt is set to the current epoch milliseconds as text, so the password-age check
     * counts from creation.
     */
    @RequestMapping("/login/user/setup")
    @ResponseBody
    fun saveNoLoginForAdmin(@RequestParam id: String,
                            @RequestParam name: String,
                            @RequestParam password: String): String {
        if (userService.list().isNotEmpty()) {
            return "M0329" // No permission
        }
        if (id != "" && password != "" && name != "") {
            if (!userService.checkUserId(id)) {
                return "M0118" // invalid character
            } else {
                if (!userService.exist(id)) {
                    val user = User()
                    user.id = id
                    user.name = XssPreventer.escape(name)
                    user.password = password
                    user.groupId = "admin"
                    user.changePwdDt = "" + System.currentTimeMillis()
                    userService.save(user)
                    return "M0478"
                } else {
                    return "M0101" // existing ID
                }
            }
        } else {
            return "M0103" // insert id, password, name
        }
    }

    /**
     * Returns the password policy to callers that need not be logged in.
     */
    @ResponseBody
    @RequestMapping("/login/password/policy/get")
    fun getPasswordPolicyForNoLogin(): UserPasswordPolicy {
        return userService.getPasswordPolicy()
    }

    /**
     * Logs the logout, invalidates the session, clears both auto-login cookies and removes the
     * session's LoginUserStore entry.
     */
    @RequestMapping(method = [RequestMethod.GET], value = ["/logout"])
    fun logout(model: ModelMap?, request: WebRequest?, response: HttpServletResponse): ModelAndView {
        val loginUser = RequestUtils.getUser(request)
        if (loginUser != null) {
            printAccessLog("LOGOUT", loginUser, AccessStatusDef.SUCCESS)
        }

        val logoutSession = RequestUtils.getSession(request)
        logoutSession.invalidate()

        val rv = RedirectView("/login")

        rv.setExposeModelAttributes(false)
        val cookieId = getCookieLogin("ID", null)
        val cookiePwd = getCookieLogin("PASSWORD", null)
        response.addCookie(cookieId)
        response.addCookie(cookiePwd)

        val id = logoutSession.id
        deleteSessionUser(id)

        return ModelAndView(rv)
    }

    /**
     * Cookie names carry the listen port, such as ID8080, because browsers do not separate cookies
     * by port. A null value gives maxAge 0, which deletes the cookie; otherwise it lasts 604,800
     * seconds (seven days). HttpOnly hides it from page scripts.
     */
    private fun getCookieLogin(key: String, value: String?): Cookie {
        val cookie = Cookie(key + ConfigValue.listen_port, value)
        cookie.isHttpOnly = true
        cookie.maxAge = if (value == null) 0 else 60 * 60 * 24 * 7
        return cookie
    }

    private fun addSessionUser(sessionId: String, loginUser: LoginUser) {
        deleteSessionUser(sessionId)
        LoginUserStore.put(sessionId, loginUser)
    }

    private fun deleteSessionUser(sessionId: String) {
        LoginUserStore.remove(sessionId)
    }

    /**
     * Counts only non-null entries of LoginUserStore.all; this count is what the session-limit
     * check in getModelAndViewForLogin compares against.
     */
    private fun getSessionUserCount(): Int {
        var count = 0
        for (loginUser in LoginUserStore.all) {
            if (loginUser != null) {
                count += 1
            }
        }
        return count
    }

    /**
     * Does nothing when duplicate logins are allowed. Otherwise every push socket whose user id
     * equals the new login's id gets forcedLogout with the new client's ip and browser. Send
     * errors are logged and the loop continues, so one broken socket neither stops the others nor
     * fails the login.
     */
    private fun preventDuplicateUser(user: LoginUser) {
        val policy = userService.getLoginUserPolicy()
        if (policy.isDuplicatedLogin) {
            return
        }

        for (integer in PushUser.pushWebSocketMap.keys) {
            val pUser = PushUser.pushWebSocketMap[integer]
            if (pUser != null) {
                val dbUser = pUser.user
                if (dbUser != null && dbUser.id == user.id) {
                    val result = JSONObject()
                    try {
                        val data = JSONObject()
                        data.put("ip", user.clientIp)
                        data.put("browser", user.browser)
                        result.put("key", "forcedLogout")
                        result.put("data", data)
                        pUser.socket.sendStringByFuture(result.toString())
                    } catch (e: JSONException) {
                        Logger.error(e)
                    } catch (e: IOException) {
                        Logger.error(e)
                    } catch (e: TimeoutException) {
                        Logger.error(e)
                    }
                }
            }
        }
    }

    /**
     * For admins, a configured admin-group pattern list replaces the general one: with both lists
     * set, an admin is checked only against the admin list. With no list configured, access is
     * allowed.
     */
    private fun checkIPCanAccess(groupId: String, clientIP: String?): Boolean {
        if (ConfigValue.admingroup_login_permission_ip_pattern_array != null && groupId == "admin") {
            return ipCheckInIPAddrPattern(ConfigValue.admingroup_login_permission_ip_pattern_array, clientIP)
        }

        return if (ConfigValue.all_login_permission_ip_pattern_array != null) {
            ipCheckInIPAddrPattern(ConfigValue.all_login_permission_ip_pattern_array, clientIP)
        } else {
            true
        }
    }

    /**
     * A single matching pattern allows the address; a null array allows everything, while an empty
     * array allows nothing.
     */
    private fun ipCheckInIPAddrPattern(patternArray: Array<IPAddrPattern>?, ip: String?): Boolean {
        if (patternArray == null) {
            return true
        }
        for (aPatternArray in patternArray) {
            if (aPatternArray.match(ip)) {
                return true
            }
        }
        return false
    }

    /**
     * The offset is negated to minutes behind UTC. A server at UTC+9 has ZONE_OFFSET 32,400,000 ms
     * and no DST, giving -(32,400,000) / 60,000 = -540, so the browser must send -540 to match.
     * DST_OFFSET reflects the current date.
     */
    private fun equalTimezone(browserOffset: Int): Boolean {
        val c = Calendar.getInstance()
        val offset = -(c[Calendar.ZONE_OFFSET] + c[Calendar.DST_OFFSET]) / (1000 * 60) // offset in minutes
        return browserOffset == offset
    }

    /**
     * Writes "id(ip) TYPE" and, for any status other than SUCCESS, appends the status message in
     * quotes.
     */
    private fun printAccessLog(type: String, user: LoginUser, status: AccessStatusDef) {
        printAccessLogV2(type, user.id, user.clientIp, status)
    }

    private fun printAccessLogV2(type: String, id: String?, ip: String?, status: AccessStatusDef) {
        var output = "%s(%s) %s".format(id, ip, type)
        if (status != AccessStatusDef.SUCCESS) {
            output = "$output \"${status.message}\""
        }
        // The logger category is one of two package-style names chosen by ConfigValue.enable_oem,
        // so logging configuration has to target whichever name is in effect.
        LoggerFactory.getLogger("com.${if (ConfigValue.enable_oem) "aries" else "draredor"}.view.web.LoginController").info(output)
    }

}
