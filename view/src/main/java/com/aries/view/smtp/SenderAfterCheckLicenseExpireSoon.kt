/*
 * Timer task that emails the data servers whose licenses expire soon. Each run passes four gates
 * in order: the service's global email switch, a non-null SMTP model, an active setting under key
 * 1, and valid receiver addresses. It then keeps the service's expiring-license keys that are in
 * that setting's active data server list and sends one message naming them.
 */
package com.aries.view.smtp

import aries.util.Function
import com.aries.view.cache.systemevent.SystemEventStreamTransfer
import com.aries.view.service.mng.LicenseKeyService
import com.aries.view.service.mng.NoticeSystemEventService
import com.aries.view.smtp.model.SMTPModel
import com.aries.view.util.I18nManager
import java.util.TimerTask

class SenderAfterCheckLicenseExpireSoon(
  private val smtpModel: SMTPModel?,
  private val noticeSystemEventService: NoticeSystemEventService,
  private val licenseKeyService: LicenseKeyService): TimerTask() {

  /**
   * The settings are read from the service once, when the task is built, not on each run.
   */
  private var systemEventMailSender = SystemEventMailSender(noticeSystemEventService.settingsOnEmail)

  override fun run() {
    if (!noticeSystemEventService.isActiveOnEmail) return

    smtpModel ?: return

    // Key 1 is the setting for this event; a missing entry comes back with isActive false, so
    // nothing is sent.
    val type = systemEventMailSender.findSetting(1)
    if (type["isActive"] as Boolean) {
      val dataServerList = type["activeDataserverList"] as List<*>

      if (systemEventMailSender.validEmailAddresses(smtpModel)) {
        val message = checkLicensePeriod(dataServerList)
        if (message != null) {
          systemEventMailSender.send(smtpModel, message, "send email for license expire soon.")
        }
      }
    }
  }

  private fun checkLicensePeriod(dataServerList: List<*>): SystemEventMailSender.MailMessage? {
    val expireLicenseList = licenseKeyService.willExpireLicense()
    val sb = StringBuilder()
    // distinct() drops repeated keys. A comma is added only after something has been appended, so
    // a skipped first key leaves no leading comma. Example: keys [a, b, a], both active, give
    // "a,b", which becomes the argument "[a,b]".
    for ((i, key) in expireLicenseList.distinct().withIndex()) {
      if (dataServerList.contains(key)) {
        if (i > 0 && sb.isNotEmpty()) {
          sb.append(",")
        }
        sb.append(key)
      }
    }

    // Returns null when no expiring key belongs to an active server, so run sends nothing.
    if (sb.isNotEmpty()) {
      return SystemEventMailSender.MailMessage(SystemEventStreamTransfer.EmailSendTypeConst.LICENSE_EXPIRE_SOON,
        systemEventMailSender.generateI18nMessage("M0571", "[$sb]", Function { I18nManager.get("en", it) })
      )
    }

    return null
  }
}
