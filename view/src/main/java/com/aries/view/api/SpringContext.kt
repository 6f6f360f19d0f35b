package com.aries.view.api

import com.aries.view.service.DomainService
import com.aries.view.service.mng.AgentService
import com.aries.view.service.perf.ProfileService
import com.aries.view.service.perf.XViewService
import org.springframework.context.ApplicationContext
import org.springframework.context.ApplicationContextAware
import org.springframework.stereotype.Component

/** The Spring beans the API objects (Kotlin objects, not beans themselves) use. */
@Component
object SpringContext : ApplicationContextAware {
    private var context: ApplicationContext? = null

    override fun setApplicationContext(applicationContext: ApplicationContext) {
        context = applicationContext
    }

    private inline fun <reified T> bean(): T =
        (context ?: throw IllegalStateException("Spring context is not started")).getBean(T::class.java)

    val agentService: AgentService get() = bean()
    val domainService: DomainService get() = bean()
    val profileService: ProfileService get() = bean()

    fun getXviewService(): XViewService = bean()
}
