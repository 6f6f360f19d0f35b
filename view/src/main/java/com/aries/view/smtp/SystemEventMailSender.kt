/*
 * Helper shared by the event senders: it looks up each event's email setting, checks receivers,
 * formats localized text and sends the templated mail.
 */
package com.aries.view.smtp

import aries.util.Function
import com.aries.view.Logger
import com.aries.view.cache.systemevent.SystemEventStreamTransfer
import com.aries.view.smtp.model.SMTPModel
import com.aries.view.smtp.template.SystemEventTemplate

class SystemEventMailSender(private val settingsOnEmail: Map<Short, Map<String, Any>>) {

  fun generateI18nMessage(key: String, argument: String, i18nMessageSupplier: Function<String, String>): String {
    // The supplier returns a format pattern, and String.format fills its placeholder with
    // argument.
    val s = i18nMessageSupplier.get(key)
    return String.format(s, argument)
  }

  fun send(smtpModel: SMTPModel, mailMessage: MailMessage, logMessage: String) {
    val template = SystemEventTemplate(mailMessage)
    SMTPAdapter.send(smtpModel, template.getSubject(), template.toHTML(), true)
    // The log line comes after the send, so it appears only if SMTPAdapter.send returns without
    // throwing.
    Logger.info(logMessage)
  }

  fun findSetting(key: Short): Map<String, Any> {
    // Scans the entries in turn; a missing key yields a map with isActive false, which the senders
    // treat as inactive.
    for ((k, v) in settingsOnEmail) {
      if (k == key) return v
    }

    return mutableMapOf("isActive" to false)
  }

  fun validEmailAddresses(model: SMTPModel): Boolean {
    val emails = model.receiver
    if (emails.isEmpty()) return false

    // The return inside forEach exits validEmailAddresses itself, so the first null or address
    // without "@" fails the whole list.
    emails.forEach { email ->
      if (email == null || !email.contains("@")) return false
    }

    return true
  }

  /**
   * data defaults to an empty map when none is given.
   */
  data class MailMessage(val type: SystemEventStreamTransfer.EmailSendTypeConst, var message: String?, val data: Map<String, Any?> = emptyMap())
}
