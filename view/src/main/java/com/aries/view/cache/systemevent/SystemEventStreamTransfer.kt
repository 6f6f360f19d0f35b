package com.aries.view.cache.systemevent

import com.aries.view.Logger
import com.aries.view.constant.I18nkeyToSystemEventFromDataServer
import com.aries.view.constant.SystemEventConstants
import com.aries.view.dao.file.SmtpDao
import com.aries.view.push.PushUser
import com.aries.view.service.DomainService
import com.aries.view.service.mng.DataServerService
import com.aries.view.service.mng.LicenseKeyService
import com.aries.view.service.mng.NoticeSystemEventService
import com.aries.view.smtp.SenderAfterCheckLicenseExpireSoon
import com.aries.view.smtp.SenderWhenDataServerDown
import com.aries.view.smtp.SenderWhenDataServerNotEnoughDisk
import com.aries.view.smtp.SenderWhenPendingAgentOption
import com.aries.view.smtp.SenderWhenUserSignUp
import com.aries.view.smtp.def.SMTPProtocolTypeDef
import com.aries.view.smtp.model.SMTPModel
import com.aries.view.util.I18nManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.springframework.web.context.WebApplicationContext
import java.io.IOException
import java.util.Calendar
import java.util.Timer

/**
 * Brings the data servers' warnings into SystemEvent, pushes new system events to the browsers
 * ("systemEventNotify") and mails them as the notice settings say; at 9 o'clock every day it mails
 * the licences that expire soon.
 */
class SystemEventStreamTransfer private constructor(context: WebApplicationContext) {
    enum class EmailSendTypeConst {
        DATA_SERVER_DOWN, LICENSE_EXPIRE_SOON, DATASERVER_NOT_ENOUGH_DISK, PENDING_AGENT_OPTION, USER_SIGNED_UP
    }

    private val domainService = context.getBean(DomainService::class.java)
    private val dataServerService = context.getBean(DataServerService::class.java)
    private val noticeService = context.getBean(NoticeSystemEventService::class.java)
    private val licenseKeyService = context.getBean(LicenseKeyService::class.java)
    private val smtpDao = context.getBean(SmtpDao::class.java)
    private val timer = Timer("SystemEventMail", true)

    fun sendBrowserAndEmailAfterGetDataServerWarnData() {
        collectDataServerWarnings()
        val fresh = SystemEvent.takeFresh()
        if (fresh.isEmpty()) return
        pushToBrowsers(fresh)
        if (noticeService.isActiveOnEmail) fresh.forEach { mail(it) }
    }

    fun sendEmailIfLicenseExpireSoonEvery9AM() {
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DATE, 1)
        }
        timer.scheduleAtFixedRate(SenderAfterCheckLicenseExpireSoon(smtpModelOrNull(), noticeService, licenseKeyService),
            next.time, 24 * 60 * 60 * 1000L)
    }

    /** the alive system events, to a browser that has just connected */
    @Throws(IOException::class, JSONException::class)
    fun sendSystemEventsNNoticesOnLoading(pushUser: PushUser) {
        val events = SystemEvent.alive().filter { shownOnScreen(it) }
        if (events.isNotEmpty()) send(pushUser, events)
    }

    private fun collectDataServerWarnings() {
        for (domain in domainService.connectedList()) {
            val key = "${domain.ip}:${domain.port}"
            SystemEvent.removeDataServerDown(domain.ip, domain.port)
            val warnings = try {
                dataServerService.getDataServerStatusI18nKey(domain.sid)
            } catch (e: Exception) {
                Logger.warn("Cannot get the warnings of data server $key: $e")
                continue
            }
            for (warning in warnings.filter { it.useI18n }) {
                val type = I18nkeyToSystemEventFromDataServer.findValue(warning.i18nMessageKeyOrFixedFormat)
                if (type < 0) continue
                val format = I18nManager.get(warning.i18nMessageKeyOrFixedFormat)
                val arguments = warning.arguments.list()
                val message = if (arguments.isEmpty()) format else String.format(format, *arguments.toTypedArray())
                SystemEvent.putOnCache(type, SystemEvent.EventMessageV2(key, message, mapOf("Message" to message)))
            }
        }
    }

    private fun shownOnScreen(occurred: SystemEvent.Occurred): Boolean {
        if (!noticeService.isActiveOnScreen) return false
        val setting = noticeService.settingsOnScreen[occurred.type] ?: return true
        if (setting["isActive"] == false) return false
        val inactive = setting["inactiveDataserverList"] as? List<*> ?: emptyList<Any>()
        return occurred.event.key !in inactive
    }

    private fun pushToBrowsers(fresh: List<SystemEvent.Occurred>) {
        val events = fresh.filter { shownOnScreen(it) }
        if (events.isEmpty()) return
        for (pushUser in PushUser.pushWebSocketMap.values) {
            try {
                send(pushUser, events)
            } catch (e: Exception) {
                Logger.warn("Cannot push system events: $e")
            }
        }
    }

    private fun send(pushUser: PushUser, events: List<SystemEvent.Occurred>) {
        val list = JSONArray()
        events.forEach {
            list.put(JSONObject().put("type", it.type).put("key", it.event.key).put("message", it.event.message).put("time", it.event.time))
        }
        val socket = pushUser.socket ?: return
        if (socket.isOpen) socket.sendStringByFuture(JSONObject().put("key", "systemEventNotify").put("data", list).toString())
    }

    private fun mail(occurred: SystemEvent.Occurred) {
        val model = smtpModelOrNull() ?: return
        val settings = noticeService.settingsOnEmail
        val sender: Runnable = when (occurred.type) {
            SystemEventConstants.DATASERVER_DOWN -> SenderWhenDataServerDown(model, settings, occurred.event, occurred.type)
            SystemEventConstants.USER_SIGNED_UP -> SenderWhenUserSignUp(model, settings, occurred.event, occurred.type)
            SystemEventConstants.DATASERVER_NOT_ENOUGH_DISK ->
                SenderWhenDataServerNotEnoughDisk(model, settings, occurred.event.key, occurred.event.data.mapValues { it.value ?: "" }, occurred.type)
            SystemEventConstants.PENDING_AGENT_OPTION ->
                SenderWhenPendingAgentOption(model, settings, occurred.event.key, occurred.event.data.mapValues { it.value ?: "" }, occurred.type)
            else -> return
        }
        timer.schedule(object : java.util.TimerTask() {
            override fun run() = sender.run()
        }, 0)
    }

    /** the SMTP server and receivers of the notice settings, or null when mail is not set up */
    private fun smtpModelOrNull(): SMTPModel? {
        val info = noticeService.emailInfo
        val key = (info["smtpKey"] as? String)?.toLongOrNull() ?: return null
        val smtp = smtpDao.get(key) ?: return null
        val receivers = (info["receivers"] as? List<*>)?.map { it.toString() } ?: return null
        return SMTPModel().apply {
            host = smtp["host"] as String
            port = smtp["port"] as Int
            id = smtp["id"] as String
            password = smtp["password"] as String
            protocol = SMTPProtocolTypeDef.valueOf(smtp["protocol"] as String)
            debug = smtp["debug"] as Boolean
            useAuth = smtp["useAuth"] as Boolean
            sender = smtp["sender"] as String
            alias = (info["senderName"] as? String)?.takeIf { it.isNotEmpty() } ?: sender
            receiver = receivers.toTypedArray()
        }
    }

    companion object {
        private var instance: SystemEventStreamTransfer? = null

        @JvmStatic
        @Synchronized
        fun getSystemEventStreamTransfer(context: WebApplicationContext?): SystemEventStreamTransfer =
            instance ?: SystemEventStreamTransfer(context ?: throw IllegalStateException("no web application context"))
                .also { instance = it }
    }
}
