/*
 * Decides whether a JSP page is served from a webpack bundle. getPathName turns the request path
 * into a bundle root name. isWebpackMode then looks for any file under that root: it scans the dev
 * bundle directory when isDevelopmentMode holds, and otherwise reads the bundles.index listing.
 */
package com.aries.view.util;

import com.aries.view.web.interceptor.PluginInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.servlet.jsp.PageContext;

public class WebpackUtil {

    /**
     * The first matching fragment wins, so "/report/view" and "/report/board" are tested before
     * the broader "settings" match. A plugin path whose PluginInterceptor.currentPlugin is null
     * drops to the generic rule below.
     */
    public static String getPathName(PageContext pageContext) {
        String path = HttpUtils.getPath(pageContext);
        if (path.contains("/report/view")) {
            return "/report";
        } else if (path.contains("/report/board")) {
            return "/board";
        } else if (path.contains("settings")) {
            return "/settings";
        } else if (path.contains("/include/labs")) {
            return "/labs";
        } else if (path.contains("/include/plugin")) {
            if (PluginInterceptor.currentPlugin != null) {
                return "/plugin";
            }
        } else if (path.equals("/login")) {
            return path;
        }
        // Keeps the last two path segments without the extension. For "/a/b/c.jsp", the last '/'
        // is at 4, the one before it is at 2 and '.' is at 6, giving "/b/c".
        return path.substring(path.lastIndexOf('/', path.lastIndexOf('/') -1), path.lastIndexOf('.'));
    }

    /**
     * Resolved against the working directory. A null result means the directory is absent, and
     * searchBundleFiles treats that as no bundles.
     */
    public static File getBundleRoot(String path) {
        File devBundles = new File("../view-server/.webpack/bundles" + path);
        return (devBundles.exists()) ? devBundles : null;
    }

    public static boolean isDevelopmentMode(PageContext pageContext) {
        int serverPort = pageContext.getRequest().getServerPort();
        return ServerPathUtil.checkDevEnv() && serverPort == 7901;
    }

    public static boolean isWebpackMode(PageContext pageContext) {
        String bundleRoot = WebpackUtil.getPathName(pageContext);
        List<String> bundleFiles = new ArrayList<>();
        if (isDevelopmentMode(pageContext)) {
            File bundleDir = getBundleRoot(bundleRoot);
            WebpackUtil.searchBundleFiles(bundleFiles, bundleDir, bundleRoot, true);
        } else {
            bundleFiles = WebpackUtil.getBundleIndexes(bundleRoot, true);
        }
        // Both lookups pass checkExist, so the list holds at most one entry, and this is true
        // whenever any bundle exists for the root.
        return bundleFiles.size() == 1;
    }

    public static boolean isPluginPage(PageContext pageContext) {
        return WebpackUtil.getPathName(pageContext).equals("/plugin");
    }

    public static List<String> getBundleIndexes(String bundleRoot, boolean checkExist) {
        List<String> bundlesFiles = new ArrayList<>();
        // Get bundle indexes file
        File indexFile = new File("../view-server/src/main/resources/bundles.index");
        InputStream is = null;
        if (indexFile.exists()) {
            try {
                is = new FileInputStream(indexFile);
            } catch (FileNotFoundException ignored) {
            }
        } else {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            is = classLoader.getResourceAsStream("bundles.index");
        }
        if (is != null) {
            String contents = FileUtil.read(is);
            StringTokenizer st = new StringTokenizer(contents, "\n");
            while (st.hasMoreTokens()) {
                String path = st.nextToken();
                // The trailing "/" keeps root "/report" from matching entries such as
                // "/reports/x".
                if (path.startsWith(bundleRoot + "/")) {
                    bundlesFiles.add(path);
                    if (checkExist && bundlesFiles.size() == 1) {
                        break;
                    }
                }
            }
        }
        return bundlesFiles;
    }

    public static void searchBundleFiles(List<String> bundleFiles, File root, String bundleRoot, boolean checkExist) {
        if (root != null) {
            File[] files = root.listFiles();
            for (File f : Objects.requireNonNull(files)) {
                if (f.isFile()) {
                    // Files in nested directories are still recorded as bundleRoot plus the bare
                    // file name.
                    bundleFiles.add(bundleRoot + '/' + f.getName());
                    if (checkExist && bundleFiles.size() == 1) {
                        return;
                    }
                } else {
                    searchBundleFiles(bundleFiles, f, bundleRoot, checkExist);
                    if (checkExist && !bundleFiles.isEmpty()) {
                        return;
                    }
                }
            }
        }
    }
}
