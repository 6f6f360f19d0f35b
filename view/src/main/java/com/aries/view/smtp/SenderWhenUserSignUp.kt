/*
 * Runnable that emails a user sign-up event with the event's data once the setting for eventType
 * is active and the receivers are valid. Unlike the data server senders, it applies no per-server
 * filter.
 */
package com.aries.view.smtp

import com.aries.view.cache.systemevent.SystemEvent
import com.aries.view.cache.systemevent.SystemEventStreamTransfer
import com.aries.view.smtp.model.SMTPModel

class SenderWhenUserSignUp(private val smtpModel: SMTPModel?,
                           settingsOnEmail: Map<Short, Map<String, Any>>,
                           val message: SystemEvent.EventMessageV2,
                           val eventType: Short): Runnable {

  private var systemEventMailSender = SystemEventMailSender(settingsOnEmail)

  override fun run() {
    smtpModel ?: return

    val type = systemEventMailSender.findSetting(eventType)
    if (type["isActive"] as Boolean) {

      if (systemEventMailSender.validEmailAddresses(smtpModel)) {
        val message = makeMailMessage()
        if (message != null) {
          systemEventMailSender.send(smtpModel, message, "send email for user sing up event.")
        }
      }
    }
  }

  private fun makeMailMessage(): SystemEventMailSender.MailMessage? {
    // A message is always built, so run sends whenever its gates pass.
    return SystemEventMailSender.MailMessage(SystemEventStreamTransfer.EmailSendTypeConst.USER_SIGNED_UP, null, message.data)
  }
}
