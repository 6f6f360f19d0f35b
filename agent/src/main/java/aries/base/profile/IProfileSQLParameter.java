/*
 * Collects values bound to a statement, with seven set overloads for positional indexes and seven
 * matching ones for parameter names.
 */
package aries.base.profile;

public interface IProfileSQLParameter {
    // PreparedStatement 를 위한 매개변수 수집기
    void set(Object instance, Object p, int parameterIndex, boolean x);
    /**
     * Java prefers widening to boxing, so a short or char value goes to this int overload, while a
     * boxed Integer or Boolean resolves to the Object one.
     */
    void set(Object instance, Object p, int parameterIndex, int x);
    void set(Object instance, Object p, int parameterIndex, float x);
    void set(Object instance, Object p, int parameterIndex, long x);
    void set(Object instance, Object p, int parameterIndex, double x);
    void set(Object instance, Object p, int parameterIndex, String x);
    void set(Object instance, Object o, int parameterIndex, Object x);
    void set(Object instance, Object p, String parameterName, boolean x);
    void set(Object instance, Object p, String parameterName, int x);
    void set(Object instance, Object p, String parameterName, float x);
    void set(Object instance, Object p, String parameterName, long x);
    void set(Object instance, Object p, String parameterName, double x);
    void set(Object instance, Object p, String parameterName, String x);
    void set(Object instance, Object o, String parameterName, Object x);

    void clear(Object instance, Object o);
}
