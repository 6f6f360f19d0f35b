/*
 * Authorizes and renders plugin pages. preHandle looks up kind-2 extension info for the request
 * URI and sends 404 for unknown URIs. Type-1 plugins need a real session login, or the client is
 * redirected to /login, and every other type must present a PLUGIN_API token. postHandle, for
 * logged-in users with a model, checks permission 9. It then renders the plugin's Velocity
 * template with the model plus helper objects and swaps the view for the shared plugin layout. The
 * plugin found last is kept in a static field shared by all requests.
 */
package com.aries.view.web.interceptor;

import com.aries.extension.data.PluginData;
import com.aries.extension.util.I18nManager;
import com.aries.extension.util.ResourceUtil;
import com.aries.view.AdapterLoader;
import com.aries.view.ExtensionLoader;
import com.aries.view.Logger;
import com.aries.view.domain.LoginUser;
import com.aries.view.service.AuthTokenService;
import com.aries.view.service.ExtensionService;
import com.aries.view.util.FilePluginManager;
import com.aries.view.util.HTTPStatusManager;
import com.aries.view.util.HttpUtils;
import com.aries.view.util.InterceptorUtil;
import com.aries.view.util.jwt.JWTTypeDef;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.view.InternalResourceView;
import org.springframework.web.servlet.view.RedirectView;

@Service
public class PluginInterceptor extends HandlerInterceptorAdapter {
    /**
     * Set on each postHandle that gets past the permission check, and set to null when no plugin
     * matches the path. It is shared across all concurrent requests.
     */
    public static PluginData currentPlugin = null;

    private final ExtensionService extensionService;
    private final AuthTokenService authTokenService;

    @Autowired
    public PluginInterceptor(ExtensionService extensionService, AuthTokenService authTokenService) {
        this.extensionService = extensionService;
        this.authTokenService = authTokenService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");

        Map<String, Object> extensionInfo = extensionService.getExtensionInfo((byte) 2, request.getRequestURI());

        if (extensionInfo != null) {
            // The cast unboxes the stored value, so the "type" entry must be a Byte.
            byte pluginType = (byte) extensionInfo.get("type");

            // Non-login plugins are authorized by token
            if (pluginType != 1) {
                String key = InterceptorUtil.getTokenKey(request);
                String jwt = authTokenService.getRealToken(key);

                return InterceptorUtil.isTokenCheck(JWTTypeDef.PLUGIN_API, key, jwt, request, response);

            } else if (loginUser != null && loginUser.isRealLogIn()) {
                return true;
            }

            // Reached only for a type-1 plugin without a real login. The redirect carries the
            // current request so the user can come back after logging in.
            try {
                response.sendRedirect("/login" + HttpUtils.getRedirectParam(request, true));
            } catch (IOException e) {
                Logger.warn(e);
            }
        } else {
            HTTPStatusManager.sendErrorResponse(response, HttpServletResponse.SC_NOT_FOUND);
        }

        // The handler never runs after a redirect or a 404.
        return false;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView mv) {

        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("ariesuser");
        if (loginUser != null && loginUser.isRealLogIn() && mv != null) {

            if (!loginUser.checkPermission((short) 9)) {
                // setExposeModelAttributes(false) keeps the model out of the redirect URL's query
                // string.
                RedirectView rv = new RedirectView("/error/403");
                rv.setExposeModelAttributes(false);
                mv.setView(rv);

            } else {
                String path = request.getRequestURI();
                PluginData plugin = findPlugin(path);
                currentPlugin = plugin;
                if (plugin != null) {
                    String viewName = mv.getViewName();
                    // Only for a .vm view name is the template re-read from the plugin jar. A
                    // missing text keeps the plugin's existing main template.
                    if (viewName.endsWith(".vm")) {
                        String tpl = ResourceUtil.getTexts(plugin.getJarPath(), viewName);
                        if (tpl != null) {
                            plugin.setMainTpl(tpl);
                        }
                    }

                    // 调用template entine 渲染plugin页面
                    Map map = mv.getModelMap();
                    VelocityContext context = new VelocityContext();
                    // Every model entry is copied first, so the i18n, file, user and theme entries
                    // added after it override any model keys with the same names.
                    for (String key : (Set<String>) map.keySet()) {
                        context.put(key, map.get(key));
                    }
                    I18nManager i18nManager = new I18nManager(plugin, loginUser.getLanguage());
                    // Resolves asset paths for this request under the /static/plugin/read base and
                    // is reused below for the output CSS and JS lists.
                    FilePluginManager fileManager = new FilePluginManager("/static/plugin/read", path);
                    context.put("i18n", i18nManager);
                    context.put("file", fileManager);
                    context.put("user", loginUser);
                    context.put("theme", loginUser.getThemeName());

                    String title = plugin.getTitle();
                    String description = plugin.getDescription();
                    // The plugin's own view is replaced by the shared layout, which receives the
                    // rendered template as "contents".
                    mv.setView(new InternalResourceView("/layout/common/plugin"));
                    mv.addObject("contents", createTemplate(context, plugin.getMainTpl()));
                    // The title and description are used as i18n keys and translated into the
                    // user's language.
                    mv.addObject("title", i18nManager.get(title));
                    mv.addObject("description", i18nManager.get(description));
                    // Passes the raw "layout" request parameter through, which is null when it is
                    // absent.
                    mv.addObject("layout", request.getParameter("layout"));
                    mv.addObject("outputCss", getMergedRootPaths(plugin.getOutputCss(), fileManager));
                    mv.addObject("outputJs", getMergedRootPaths(plugin.getOutputJs(), fileManager));

                    // Added only when the plugin has a style for the user's current theme.
                    String styleContents = plugin.getStyle(loginUser.getThemeName());
                    if (styleContents != null) {
                        mv.addObject("styleContents", styleContents);
                    }
                    mv.addObject("cssFiles", plugin.getCssFiles());
                    mv.addObject("jsFiles", plugin.getJsFiles());

                }
            }
        }
    }

    /**
     * Evaluates tpl against the context through the static Velocity facade and returns the output
     * collected in a StringWriter.
     */
    private String createTemplate(VelocityContext context, String tpl) {
        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("input.encoding", "UTF-8");
        ve.init();
        StringWriter writer = new StringWriter();

        Velocity.evaluate(context, writer, "Aries Template Engine (Velocity)", tpl);
        return writer.toString();
    }

    /**
     * Looks in AdapterLoader first. ExtensionLoader is consulted only when the adapter has nothing
     * and the service holds kind-2 extension info for the url, and the result is null if neither
     * has the plugin.
     */
    private PluginData findPlugin(String url) {
        PluginData plugin = AdapterLoader.getPlugin(url);
        if (plugin == null && extensionService.existExtensionInfo((byte) 2, url)) {
            plugin = ExtensionLoader.getPlugin(url);
        }

        return plugin;
    }

    /**
     * Resolves each path through the manager and keeps order and length, so two CSS paths give two
     * resolved paths. A null array gives null.
     */
    private String[] getMergedRootPaths(String[] paths, FilePluginManager manager) {

        if (paths != null) {
            String[] newPaths = new String[paths.length];

            for (int i = 0; i < paths.length; i++) {
                newPaths[i] = manager.get(paths[i]);
            }

            return newPaths;
        }

        return null;
    }
}
