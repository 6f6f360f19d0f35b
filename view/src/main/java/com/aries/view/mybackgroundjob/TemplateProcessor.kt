/*
 * Decides which templates to build automatically and starts those builds in the background. Each
 * call to process reads the stored config and stops unless the current local hour and minute equal
 * the configured build time. It then reads each listed template again and tests its schedule with
 * checkRunTime. Each template that passes gets a new job id and a running-status entry, and its
 * document build is handed to a shared executor. The two companion checks depend only on their
 * arguments and the default calendar, apart from logging.
 */
package com.aries.view.mybackgroundjob

import aries.util.IdGen
import com.aries.view.Logger
import com.aries.view.concurrent.ViewServerManagedExecutors
import com.aries.view.dao.TemplateDao
import com.aries.view.dao.json.Model
import com.aries.view.service.TemplateService
import com.aries.view.template.util.TemplateTimeUtil
import java.time.LocalDateTime
import java.util.Calendar
import org.springframework.web.context.WebApplicationContext

class TemplateProcessor(context: WebApplicationContext) :
    MyBackgroundJobProcessor<TemplateParameter> {
    private val templateDao = context.getBean(TemplateDao::class.java)
    private val templateService = context.getBean(TemplateService::class.java)
    override fun process(collectTime: LocalDateTime, parameter: TemplateParameter) {
        val current = System.currentTimeMillis()
        val config = templateDao.readConfig()
        Logger.debug("build run : " + TemplateTimeUtil.formatLong(current))

        // The whole pass is gated to one clock minute per day, and every later step depends on it.
        if (!checkBuildTime(config, current)) return
        val c = templateService.list()
        val len = c.count()
        Logger.debug("load template list")
        for (i in 0 until len) {
            val key = c[i].s("key")
            val m = templateService.read(key)
            val check = checkRunTime(m, current)
            Logger.info("($check) Start creating a template for the '${m.s("title")}'")
            if (check) {
                val jobId = IdGen.nextLong()
                updateStatus(jobId, "Ready (${m.s("title")})")
                // The build is queued rather than run inline, so the loop moves on at once. The
                // status entry is created before submission, so a queued job is already visible.
                ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
                    try {
                        templateService.buildDocument(m, true, m.s("directoryKey"))
                        updateStatus(jobId, "Processing (${m.s("title")})")
                    } catch (e: Exception) {
                        Logger.error(e)
                    } finally {
                        // Runs on success and on exception alike, so the job id is always cleared
                        // from the running-status map once the task ends.
                        MyBackgroundJobManager.removeRunningStatus(jobId)
                    }
                }
            }
        }
    }

    private fun updateStatus(jobId: Long, status: String) {
        MyBackgroundJobManager.setOrUpdateRunningStatus(
            jobId, MyBackgroundJobType.TEMPLATE to status
        )
    }

    companion object {
        fun checkBuildTime(config: Model, current: Long): Boolean {
            var bt = config.s("buildTime")
            Logger.debug("start build time : $bt")
            // A missing or empty value, or one without a colon, falls back to midnight. For
            // example "13:05" gives hour 13 and minute 5. Extra fields such as in "1:2:3" are
            // ignored, and a non-numeric part makes toInt throw.
            if (bt == null || "" == bt || !bt.contains(":")) bt = "0:0"
            Logger.debug("check build time : $bt")
            val array = bt.split(":".toRegex()).toTypedArray()
            val hour = array[0].toInt(10)
            val minute = array[1].toInt(10)

            // 현재 시간
            val cal = Calendar.getInstance()
            cal.timeInMillis = current
            val cHour = cal[Calendar.HOUR_OF_DAY]
            val cMinute = cal[Calendar.MINUTE]
            Logger.debug("today : $hour,$minute - target today : $cHour,$cMinute")
            // The match is exact to the minute, so this is true for any timestamp between 13:05:00
            // and 13:05:59 in the default time zone.
            return if (cHour == hour && cMinute == minute) {
                true
            } else {
                Logger.debug(" fast build check ")
                false
            }
        }

        fun checkRunTime(m: Model, current: Long): Boolean {
            val buildDist = m.s("buildDist")
            val lastAutoBuildTime = m.l("lastAutoBuildTime")
            val c = Calendar.getInstance()
            c.timeInMillis = lastAutoBuildTime
            // The first character of the value picks the mode, and the field after the first comma
            // is its number. A missing second field makes the array lookup throw.
            if (buildDist == null || "" == buildDist) {
                Logger.debug("when automatic build setup is not done")
                return false
            }
            // Calendar counts the week from Sunday as 1, so "2,3" matches only on Tuesdays.
            if (buildDist.startsWith("2")) { // 매주 x요일 빌드
                val array = buildDist.split(",".toRegex()).toTypedArray()
                val day = array[1].toInt(10)
                val now = Calendar.getInstance()
                now.timeInMillis = current
                val targetDay = now[Calendar.DAY_OF_WEEK]
                if (day != targetDay) return false
            } else if (buildDist.startsWith("3")) { // 매월 x일 빌드
                val array = buildDist.split(",".toRegex()).toTypedArray()
                val date = array[1].toInt(10)
                val now = Calendar.getInstance()
                now.timeInMillis = current
                val targetDay = now[Calendar.DAY_OF_MONTH]
                if (date != targetDay) return false
            } else if (buildDist.startsWith("4")) { // x일마다 빌드
                val array = buildDist.split(",".toRegex()).toTypedArray()
                val day = array[1].toInt(10)
                // The days are added to a copy of the last build time. For "4,7" with a last build
                // on the 1st at 00:00, a build is allowed from the 8th at 00:00 onward, because
                // equal times do not return false.
                val lastTime = c.clone() as Calendar
                lastTime.add(Calendar.DAY_OF_MONTH, day)
                val targetTime = Calendar.getInstance()
                targetTime.timeInMillis = current
                if (lastTime.timeInMillis > targetTime.timeInMillis) return false
            }
            // Any other non-empty value, for example one starting with "1", passes on every call.
            return true
        }
    }
}
