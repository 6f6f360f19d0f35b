package aries.control.handler;

import aries.base.JavaAgent;
import aries.control.util.HookRegistry;
import aries.net.CommandRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ServletFilterScannerTest {

    public static class BaseFilter implements Filter {
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
        }
    }

    public static class InheritedFilter extends BaseFilter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
        }
    }

    public static class LeafFilter extends InheritedFilter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
        }
    }

    public static class OverloadingFilter implements Filter {
        private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
            doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
        }
    }

    @AfterEach
    void clear() throws Exception {
        loadedClasses((Class[]) null);
        HookRegistry.getInstance().clear();
    }

    @Test
    void scanRegistersFiltersAndTheirSubclasses() throws Exception {
        loadedClasses(BaseFilter.class, InheritedFilter.class, LeafFilter.class);

        new ServletFilterScanner().process(new CommandRequest((short) 180, (byte) 10, null));

        assertTrue(HookRegistry.getInstance().isHooked(BaseFilter.class.getName(), BaseFilter.class.getClassLoader()));
        assertTrue(HookRegistry.getInstance().isHooked(InheritedFilter.class.getName(), InheritedFilter.class.getClassLoader()));
        assertTrue(HookRegistry.getInstance().isHooked(LeafFilter.class.getName(), LeafFilter.class.getClassLoader()));
    }

    @Test
    void scanRegistersAFilterThatAlsoDeclaresAnotherDoFilter() throws Exception {
        loadedClasses(OverloadingFilter.class);

        new ServletFilterScanner().process(new CommandRequest((short) 180, (byte) 10, null));

        assertTrue(HookRegistry.getInstance().isHooked(OverloadingFilter.class.getName(), OverloadingFilter.class.getClassLoader()));
    }

    private static void loadedClasses(final Class... classes) throws Exception {
        Instrumentation instrumentation = classes == null ? null
                : (Instrumentation) Proxy.newProxyInstance(Instrumentation.class.getClassLoader(),
                        new Class<?>[] { Instrumentation.class }, new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                return method.getName().equals("getAllLoadedClasses") ? classes : null;
                            }
                        });
        Field field = JavaAgent.class.getDeclaredField("instrumentation");
        field.setAccessible(true);
        field.set(null, instrumentation);
    }
}
