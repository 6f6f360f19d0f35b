/*
 * Builds the HTML body and subject line of a system event alert mail from one MailMessage. The
 * init block runs createMailContents once, at construction. That call appends the header, one row
 * per field, a spacer and the footer to a shared StringBuilder, and toHTML only returns that
 * buffer. getSubject fills in the subject pattern and also supplies the header title.
 */
package com.aries.view.smtp.template

import com.aries.view.smtp.SystemEventMailSender
import com.aries.view.util.I18nManager

import java.text.SimpleDateFormat
import java.util.Date

import org.apache.commons.lang3.StringEscapeUtils

class SystemEventTemplate @JvmOverloads constructor(
        private var mailMessage: SystemEventMailSender.MailMessage,
        private var mailSubjectFormat: String = "%productName Alert [%alert]"
) {

    /**
     * productName and sb are declared above the init block because Kotlin runs initializers in
     * declaration order, so both must exist before createMailContents uses them.
     */
    private val productName = I18nManager.get("ui.en.product")
    private val sb: StringBuilder = StringBuilder()

    init {
        createMailContents()
    }

    /**
     * This leaves the outer, bordered and content divs open, and setMailFooter closes exactly
     * those three, so the two must be called as a pair around the content rows.
     */
    private fun setMailHeader(title: String, date: String) {
        sb.append("<div style='font-family: arial; background-color: #f5f5f5; padding: 26px 26px 46px 26px;'>")
        sb.append("		<div style='border-radius: 4px; border: 1px solid #dbdbdb;'>")
        sb.append("			<div style='padding: 20px; border-bottom: 1px solid #e8e8e8; background-color: #fafafa; border-top-left-radius: 4px; border-top-right-radius: 4px;'>")
        sb.append("				<div style='font-size: 16px; font-weight: bold; color: #333;'>${title}</div>")
        sb.append("				<div style='font-size: 12px; color: #666;'>${date}</div>")
        sb.append("			</div>")
        sb.append("			<div style='padding: 30px 40px 1px 40px; background-color: #fff; border-bottom-left-radius: 4px; border-bottom-right-radius: 4px;'>")
    }

    /**
     * Key and value are HTML-escaped before insertion, and the fixed 13px height keeps each row on
     * a single line.
     */
    private fun setMailContent(key: String, value: String) {
        sb.append("			<div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>")
        sb.append("				<div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>${StringEscapeUtils.escapeHtml4(key)}</div>")
        sb.append("				<div style='position: relative; float: left; box-sizing: border-box;'>${StringEscapeUtils.escapeHtml4(value)}</div>")
        sb.append("			</div>")
    }

    private fun setMailContentBr() {
        sb.append("			<div style='height: 50px;'>&nbsp;</div>")
    }

    private fun setMailFooter() {
        sb.append("			</div>")
        sb.append("		</div>")
        sb.append("		<div style='height: 46px; line-height: 46px;'>")
        sb.append("			<span style='font-size: 11px; color: #b5b5b5;'>This message was sent by ${productName} View Server</span>")
        sb.append("			<span style='float: right;'>")
        sb.append("			</span>")
        sb.append("		</div>")
        sb.append("</div>")
    }

    fun toHTML(): String {
        return sb.toString()
    }

    /**
     * Only the first %productName and the first %alert are replaced; with the default pattern,
     * product name P and type X give "P Alert [X]".
     */
    fun getSubject(): String {
        var subjectPattern = mailSubjectFormat
        subjectPattern = "%productName".toRegex().replaceFirst(subjectPattern, productName)
        subjectPattern = "%alert".toRegex().replaceFirst(subjectPattern, mailMessage.type.name)
        return subjectPattern
    }

    private fun createMailContents() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        setMailHeader(getSubject(), sdf.format(Date()))
        setMailContent("Admin Alert Type", "" + mailMessage.type.name)

        if (mailMessage.message != null) {
            setMailContent("Message", "" + mailMessage.message)
        }

        // Each data entry becomes one row, and the string concatenation turns a null value into
        // the text null.
        mailMessage.data.forEach { (s, o) ->
            setMailContent(s, "" + o)
        }
        // This empty row adds one more top border line, which closes off the last field row
        // visually.
        setMailContent("", "")
        setMailContentBr()
        setMailFooter()
    }
}
