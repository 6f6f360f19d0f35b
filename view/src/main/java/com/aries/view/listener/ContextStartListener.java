/*
 * On web application start, sets up the session cookie and hands startup work to Spring-managed
 * services. It fetches the root Spring context from the servlet context and sets cookie-only
 * session tracking. It then submits three runnables to the "taskExecutor" bean, starts six
 * routines on the view server cache manager, and registers one background job processor for each
 * of four job types. Every worker and processor receives the same WebApplicationContext.
 */
package com.aries.view.listener;

import com.aries.view.cache.DomainStateWorker;
import com.aries.view.cache.ViewServerCacheManager;
import com.aries.view.cache.XViewWorker;
import com.aries.view.config.Configure;
import com.aries.view.core.DataServerConnectionManager;
import com.aries.view.mybackgroundjob.ExportAllProfileProcessor;
import com.aries.view.mybackgroundjob.MetricsAsDomainProcessor;
import com.aries.view.mybackgroundjob.MustgetProcessor;
import com.aries.view.mybackgroundjob.MyBackgroundJobManager;
import com.aries.view.mybackgroundjob.MyBackgroundJobType;
import com.aries.view.mybackgroundjob.TemplateProcessor;

import java.util.EnumSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;

import org.springframework.core.task.TaskExecutor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ContextStartListener implements ServletContextListener {

    // contextInitialized(...) 메소드는 서블릿 컨텍스트를 포함한 웹 애플리케이션이 초기화될 때 실행되며,
    // contextDestroyed(...) 메소드는 서블릿 컨텍스트를 포함한 웹 애플리케이션이 종료될 때 실행된다.

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // context 설정 ---------------------------------------------------------------------------------------------

        final ServletContext servletContext = event.getServletContext();
        // Throws IllegalStateException when no root Spring context is stored in the servlet
        // context yet, so that context must already exist when this listener runs.
        final WebApplicationContext webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

        // ServletContext 객체에 접근하여 세션의 CookieConfig 검색 및 초기화
        SessionCookieConfig sessionCookieConfig = servletContext.getSessionCookieConfig();
        // The servlet container accepts these cookie settings only during context initialization,
        // which is why they are set here; HttpOnly keeps page scripts from reading the cookie.
        sessionCookieConfig.setHttpOnly(true);
        // Browsers share cookies across the ports of one host, so putting the port in the name
        // keeps sessions of servers on different ports apart, e.g. port 8080 gives JSESSIONID8080.
        sessionCookieConfig.setName("JSESSIONID" + Configure.getViewServerPort());

        // With the cookie as the only tracking mode, the session id is never rewritten into URLs.
        servletContext.setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));


        // application 시작 시 초기화 -----------------------------------------------------------------------------------

        final TaskExecutor taskExecutor = (TaskExecutor) webApplicationContext.getBean("taskExecutor");
        // These three are submitted without waiting for them; whether they run on other threads
        // depends on how the executor bean is configured.
        taskExecutor.execute(DataServerConnectionManager.UPDATE_TASK);
        taskExecutor.execute(new XViewWorker(webApplicationContext));
        taskExecutor.execute(new DomainStateWorker(webApplicationContext));

        ViewServerCacheManager viewServerCacheManager = ViewServerCacheManager.getViewServerCacheManager(webApplicationContext);

        viewServerCacheManager.startDomainInstanceInfoCache();
        viewServerCacheManager.startPeakDateCalculate();
        viewServerCacheManager.startAuthenticationManager();
        viewServerCacheManager.startSendAfterGetEventData();
        viewServerCacheManager.startSendAfterGetSystemEventData();
        viewServerCacheManager.startSendEmailIfLicenseExpireSoon();

        // background job processor 등록
        MyBackgroundJobManager.addProcessor(MyBackgroundJobType.EXPORT_ALL_PROFILES, new ExportAllProfileProcessor(webApplicationContext));
        MyBackgroundJobManager.addProcessor(MyBackgroundJobType.MUST_GET, new MustgetProcessor(webApplicationContext));
        MyBackgroundJobManager.addProcessor(MyBackgroundJobType.TEMPLATE, new TemplateProcessor(webApplicationContext));
        MyBackgroundJobManager.addProcessor(MyBackgroundJobType.METRICS_AS_DOMAIN, new MetricsAsDomainProcessor(webApplicationContext));
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }

}
