/*
 * Sets up the dispatcher context. It scans only @Controller and @RestController classes and
 * configures how MVC handles requests. Handler results are written by the UTF-8 string converter
 * or by Jackson. Requests pass through the locale, view, OpenAPI, plugin and static-cache
 * interceptors, in that order of registration. Views resolve to JSPs under /WEB-INF/jsp, locale is
 * kept in a cookie, and multipart parsing is left to the servlet container.
 */
package com.aries.config

import com.aries.view.web.interceptor.OpenAPIInterceptor
import com.aries.view.web.interceptor.PluginInterceptor
import com.aries.view.web.interceptor.ViewInterceptor
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.FilterType
import org.springframework.http.MediaType
import org.springframework.http.converter.HttpMessageConverter
import org.springframework.http.converter.StringHttpMessageConverter
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartResolver
import org.springframework.web.multipart.support.StandardServletMultipartResolver
import org.springframework.web.servlet.ViewResolver
import org.springframework.web.servlet.config.annotation.EnableWebMvc
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import org.springframework.web.servlet.i18n.CookieLocaleResolver
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor
import org.springframework.web.servlet.mvc.WebContentInterceptor
import org.springframework.web.servlet.view.InternalResourceViewResolver
import org.springframework.web.servlet.view.JstlView

@Configuration
@EnableWebMvc
@ComponentScan(basePackages = ["com.aries", "com.draredor"],
        useDefaultFilters = false,
        includeFilters = arrayOf(
                ComponentScan.Filter(
                        type = FilterType.ANNOTATION,
                        value = [Controller::class]
                ),
                ComponentScan.Filter(
                        type = FilterType.ANNOTATION,
                        value = [RestController::class]
                )
        ))
open class WebMvcConfig(private val viewInterceptor: ViewInterceptor,
                        private val openAPIInterceptor: OpenAPIInterceptor,
                        private val pluginInterceptor: PluginInterceptor): WebMvcConfigurer {

    // Overriding this method replaces Spring's default converter list, so only these two apply.
    // String results go to the string converter first, and other objects are serialized as JSON.
    override fun configureMessageConverters(converters: MutableList<HttpMessageConverter<*>>) {
        converters.add(responseBodyConverter())
        converters.add(jackson2HttpMessageConverter())
    }

    override fun addViewControllers(registry: ViewControllerRegistry) {
        registry.addViewController("/").setViewName("/")
    }

    override fun addInterceptors(registry: InterceptorRegistry) {
        // This reads the "locale" request parameter and stores the new locale through the
        // localeResolver bean, which here is a cookie.
        registry.addInterceptor(LocaleChangeInterceptor())
        // No path pattern is given, so this interceptor runs on every request.
        registry.addInterceptor(viewInterceptor)

        // Only the /api and /restapi trees pass through the OpenAPI interceptor.
        registry.addInterceptor(openAPIInterceptor)
                .addPathPatterns("/api/**")
                .addPathPatterns("/restapi/**")

        registry.addInterceptor(pluginInterceptor)
                .addPathPatterns("/plugin/**")

        val webContentInterceptor = WebContentInterceptor()
        webContentInterceptor.cacheSeconds = 86400 // cache per browser for one day
        // The interceptor sets this cache header only on responses under /static.
        registry.addInterceptor(webContentInterceptor).addPathPatterns("/static/**/*")
    }

    @Bean
    open fun jackson2HttpMessageConverter(): MappingJackson2HttpMessageConverter {
        return MappingJackson2HttpMessageConverter();
    }

    @Bean
    open fun responseBodyConverter(): HttpMessageConverter<String> {
        val converter = StringHttpMessageConverter(StandardCharsets.UTF_8)
        converter.supportedMediaTypes = listOf(MediaType("text", "html", Charset.forName("UTF-8")),
                                                MediaType("text", "plain", Charset.forName("UTF-8")))
        // Without this, every response would carry a long Accept-Charset header that lists all
        // available charsets.
        converter.setWriteAcceptCharset(false)
        return converter
    }

    @Bean
    open fun multipartResolver(): MultipartResolver {
        // This resolver uses the container's Servlet 3 multipart support, so size limits come from
        // the servlet's multipart configuration.
        return StandardServletMultipartResolver();
    }

    // DispatcherServlet looks up the locale resolver by the exact bean name "localeResolver".
    @Bean(name = arrayOf("localeResolver"))
    open fun cookieLocaleResolver(): CookieLocaleResolver {
        return CookieLocaleResolver()
    }

    @Bean
    open fun viewResolver(): ViewResolver {
        val viewResolver =  InternalResourceViewResolver()
        // An InternalResourceViewResolver resolves every name, so its order of 2 lets resolvers
        // with a lower order be tried first.
        viewResolver.order = 2
        viewResolver.setViewClass(JstlView::class.java)
        viewResolver.setPrefix("/WEB-INF/jsp/")
        viewResolver.setSuffix(".jsp")
        return viewResolver
    }
}
