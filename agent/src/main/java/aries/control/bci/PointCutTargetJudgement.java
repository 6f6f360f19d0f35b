/*
 * Decides whether a class is a target by running a fixed sequence of filter and pointcut checks on
 * the value from ASMUtil.convertForAgent, and returns true at the first one that passes. All
 * filters and pointcuts are created once per instance and reused on every call. Some checks also
 * use preClass, and one uses the class loader.
 */
package aries.control.bci;

import aries.control.IPointCut;
import aries.control.ClassFilter;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.filter.CustomMethodPointCutFilter;
import aries.control.bci.filter.DeployWarFilter;
import aries.control.bci.filter.HttpServletRequestFilter;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.bci.filter.MongoDBConnectionFilter;
import aries.control.bci.filter.MongoDBFilter;
import aries.control.bci.filter.PublicFilter;
import aries.control.bci.filter.RmiAddAbstractSetGuidMethodFilter;
import aries.control.bci.filter.ServicePointCutFilter;
import aries.control.bci.filter.ServletFilter;
import aries.control.bci.pointcut.CustomMethodPointCut;
import aries.control.bci.pointcut.DeployWarPointCut;
import aries.control.bci.pointcut.JDBCPointCutDispatcher;
import aries.control.bci.pointcut.MethodParameterPointCut;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.bci.pointcut.MethodReturnPointCut;
import aries.control.bci.pointcut.MethodStackPointCut;
import aries.control.bci.pointcut.MongoDBConnectionPointCut;
import aries.control.bci.pointcut.MongoDBPointCut;
import aries.control.bci.pointcut.ServicePointCut;

public class PointCutTargetJudgement {
    private final ClassFilter deployWarFilter = new DeployWarFilter();
    private final IPointCut deployWarPointCut = new DeployWarPointCut();
    private final ClassFilter mongoDBConnectionFilter = new MongoDBConnectionFilter();
    private final IPointCut mongoDBConnectionPointCut = new MongoDBConnectionPointCut();
    private final ClassFilter mongoDBFilter = new MongoDBFilter();
    private final IPointCut mongoDBPointCut = new MongoDBPointCut();
    private final ClassFilter rmiGuidFilter = new RmiAddAbstractSetGuidMethodFilter();
    private final ClassFilter customMethodFilter = new CustomMethodPointCutFilter();
    private final CustomMethodPointCut customMethodPointCut = new CustomMethodPointCut();
    private final ClassFilter publicFilter = new PublicFilter();
    private final IPointCut methodStackPointCut = new MethodStackPointCut();
    private final JDBCPointCutDispatcher jdbcPointCutDispatcher = new JDBCPointCutDispatcher();
    private final ClassFilter methodPointCutFilter = new MethodPointCutFilter();
    private final IPointCut methodParameterPointCut = new MethodParameterPointCut();
    private final IPointCut methodReturnPointCut = new MethodReturnPointCut();
    private final MethodPointCut methodPointCut = new MethodPointCut();
    private final ClassFilter httpServletRequestFilter = new HttpServletRequestFilter();
    private final ClassFilter servicePointCutFilter = new ServicePointCutFilter();
    private final ServletFilter servletFilter = new ServletFilter();
    private final IPointCut servicePointCut = new ServicePointCut();

    public boolean judgeBy(String preprocessedClassBytes, ClassLoader classLoader, Class<?> preClass) {
        // Every check below receives this converted value, not the raw argument.
        String targetClass = ASMUtil.convertForAgent(preprocessedClassBytes);

        // WAR 배포에 대한 PointCut
        if (deployWarFilter.allow(targetClass) && deployWarPointCut.isTarget(targetClass)) {
                return true;
        }

        // 몽고 커넥션에 대한 PointCut
        if (mongoDBConnectionFilter.allow(targetClass) && mongoDBConnectionPointCut.isTarget(targetClass)) {
                return true;
        }

        // 몽고 DB
        if (mongoDBFilter.allow(targetClass) && mongoDBPointCut.isTarget(targetClass)) {
            return true;
        }

        // Rmi setGuid 메소드 추가에 대한 filter
        if (rmiGuidFilter.allow(targetClass)) {
            return true;
        }

        // 사용자가 등록한 메소드에 대한 PointCut
        if (customMethodFilter.allow(targetClass) && customMethodPointCut.isTarget(targetClass, preClass)) {
            return true;
        }

        if (publicFilter.allow(targetClass)) {
            return true;
        }

        // Neither the stack pointcut nor the JDBC dispatcher has a filter in front of it.
        if (methodStackPointCut.isTarget(targetClass)) {
            return true;
        }

        if (jdbcPointCutDispatcher.isTargetAll(targetClass)) {
            return true;
        }

        // Each method-level check requires both methodPointCutFilter and methodPointCut with
        // preClass; the parameter and return pointcuts add one more condition.
        if (methodPointCutFilter.allow(targetClass) && methodParameterPointCut.isTarget(targetClass) && methodPointCut.isTarget(targetClass, preClass)) {
            return true;
        }

        if (methodPointCutFilter.allow(targetClass) && methodReturnPointCut.isTarget(targetClass) && methodPointCut.isTarget(targetClass, preClass)) {
            return true;
        }

        if (methodPointCutFilter.allow(targetClass) && methodPointCut.isTarget(targetClass, preClass)) {
            return true;
        }

        // Passes if the service filter alone allows the class, or if the class is a servlet per
        // the class loader and the service pointcut matches; this is the only check that uses
        // classLoader.
        if (servicePointCutFilter.allow(targetClass) || (servletFilter.isA(targetClass, classLoader) && servicePointCut.isTarget(targetClass))) {
            return true;
        }

        if (httpServletRequestFilter.allow(targetClass)) {
            return true;
        }

        // No check matched.
        return false;
    }


}
