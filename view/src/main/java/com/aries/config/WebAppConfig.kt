/*
 * Sets up the root application context. It scans com.aries and com.draredor for components but
 * leaves out @Controller and @RestController classes, which WebMvcConfig scans instead. It also
 * turns on @Scheduled processing and defines the async executor, the scheduler pool and the i18n
 * message source.
 */
package com.aries.config

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.FilterType
import org.springframework.context.support.MessageSourceAccessor
import org.springframework.context.support.ReloadableResourceBundleMessageSource
import org.springframework.scheduling.annotation.EnableScheduling
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RestController

@Configuration
@ComponentScan(basePackages = ["com.aries", "com.draredor"],
        excludeFilters = arrayOf(
                ComponentScan.Filter(
                        type = FilterType.ANNOTATION,
                        value = [Controller::class]
                ),
                ComponentScan.Filter(
                        type = FilterType.ANNOTATION,
                        value = [RestController::class]
                )
        ))
@EnableScheduling
open class WebAppConfig {

    @Bean(name = arrayOf("taskExecutor"))
    open fun taskExecutor(): ThreadPoolTaskExecutor {
        val realtimeTaskExecutor = ThreadPoolTaskExecutor()
        realtimeTaskExecutor.threadNamePrefix = "realtimeTaskExecutor"
        // Daemon threads do not keep the JVM alive at shutdown.
        realtimeTaskExecutor.isDaemon = true
        // New tasks run on up to 15 threads first, then wait in a queue of 30. Extra threads up to
        // 30 are added only once that queue is full, so 60 tasks can be in flight before new ones
        // are rejected.
        realtimeTaskExecutor.corePoolSize = 15
        realtimeTaskExecutor.maxPoolSize = 30
        realtimeTaskExecutor.queueCapacity = 30
        return realtimeTaskExecutor
    }

    @Bean(name = arrayOf("taskScheduler"))
    open fun taskScheduler(): ThreadPoolTaskScheduler {
        val taskScheduler = ThreadPoolTaskScheduler()
        taskScheduler.threadNamePrefix = "batchTaskScheduler"
        taskScheduler.isDaemon = true
        // Only two scheduled jobs run at once; any others wait for a free thread.
        taskScheduler.poolSize = 2
        return taskScheduler
    }

    @Bean(name = arrayOf("messageSourceAccessor"))
    open fun messageSourceAccessor() = MessageSourceAccessor(messageSource())

    private fun messageSource(): ReloadableResourceBundleMessageSource {
        val messageSource = ReloadableResourceBundleMessageSource()
        // Files resolve per locale, for example message_ko.properties next to message.properties.
        messageSource.setBasenames("classpath:resource/i18n/message")
        // A value of 0 checks the file's timestamp on every access, so edits take effect without a
        // restart.
        messageSource.setCacheSeconds(0)
        return messageSource
    }
}
