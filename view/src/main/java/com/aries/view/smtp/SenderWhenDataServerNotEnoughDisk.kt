/*
 * Runnable that emails a low-disk warning for the data server given by ipPort, only when that
 * server is in the active list for eventType. The mail has no text and carries the supplied data
 * plus the server address.
 */
package com.aries.view.smtp

import com.aries.view.cache.systemevent.SystemEventStreamTransfer
import com.aries.view.smtp.model.SMTPModel

class SenderWhenDataServerNotEnoughDisk(private val smtpModel: SMTPModel?,
                                        settingsOnEmail: Map<Short, Map<String, Any>>,
                                        val ipPort: String,
                                        val data: Map<String, Any>,
                                        val eventType: Short): Runnable {

  private var systemEventMailSender = SystemEventMailSender(settingsOnEmail)

  override fun run() {
    smtpModel ?: return

    // An eventType with no entry falls back to an inactive setting, so no mail goes out.
    val type = systemEventMailSender.findSetting(eventType)
    if (type["isActive"] as Boolean) {
      val dataServerList = type["activeDataserverList"] as List<*>

      if (systemEventMailSender.validEmailAddresses(smtpModel)) {
        val message = check(dataServerList)
        if (message != null) {
          systemEventMailSender.send(smtpModel, message, "send email for data server down event.")
        }
      }
    }
  }

  private fun check(dataServerList: List<*>): SystemEventMailSender.MailMessage? {
    return if (dataServerList.contains(ipPort)) {
      // Copying into a new HashMap leaves the caller's map unchanged. The address key overwrites
      // any entry of that name already in data.
      val dataWithIpPort = HashMap(data)
      dataWithIpPort["DataServer Address"] = ipPort

      SystemEventMailSender.MailMessage(SystemEventStreamTransfer.EmailSendTypeConst.DATASERVER_NOT_ENOUGH_DISK, null, dataWithIpPort)
    } else {
      null
    }
  }
}
