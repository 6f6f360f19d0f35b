/*
 * Runnable that emails a data-server-down event when the event's key is among the active data
 * servers set for eventType. It checks the SMTP model, the active setting, the receivers and then
 * the server match, in that order.
 */
package com.aries.view.smtp

import com.aries.view.cache.systemevent.SystemEvent
import com.aries.view.cache.systemevent.SystemEventStreamTransfer
import com.aries.view.smtp.model.SMTPModel

class SenderWhenDataServerDown(private val smtpModel: SMTPModel?,
                               settingsOnEmail: Map<Short, Map<String, Any>>,
                               val message: SystemEvent.EventMessageV2,
                               val eventType: Short): Runnable {

  private var systemEventMailSender = SystemEventMailSender(settingsOnEmail)

  override fun run() {
    smtpModel ?: return

    val type = systemEventMailSender.findSetting(eventType)
    if (type["isActive"] as Boolean) {
      val dataServerList = type["activeDataserverList"] as List<*>

      if (systemEventMailSender.validEmailAddresses(smtpModel)) {
        // This local message shadows the property of the same name, but check still reads the
        // property.
        val message = check(dataServerList)
        if (message != null) {
          systemEventMailSender.send(smtpModel, message, "send email for data server down event.")
        }
      }
    }
  }

  private fun check(dataServerList: List<*>): SystemEventMailSender.MailMessage? {
    // The mail has no text, only the event's data map.
    return if (dataServerList.contains(message.key)) {
      SystemEventMailSender.MailMessage(SystemEventStreamTransfer.EmailSendTypeConst.DATA_SERVER_DOWN, null, message.data)
    } else {
      null
    }
  }
}
