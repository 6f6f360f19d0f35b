/*
 * On Java 8, when the enable_lambda setting is on, installs an AgentBuilder with lambda
 * instrumentation enabled.
 */
package aries.base;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.net.bytebuddy.agent.builder.AgentBuilder;

import java.lang.instrument.Instrumentation;

class Java8 {
    private Java8() {
        /* NOP */
    }

    public static void java(Instrumentation instrumentation) {
        try {
            if(JavaVersion.is(ClassFileVersion.JAVA_V8) && ConfigCache.getBoolean("enable_lambda")) {
                new AgentBuilder.Default().with(AgentBuilder.LambdaInstrumentationStrategy.ENABLED).installOn(instrumentation);
            }
        } catch (Throwable t) {
            // Throwable is caught, so even linkage errors are only logged and do not stop the
            // caller.
            Logger.info("I001", t);
        }
    }
}
