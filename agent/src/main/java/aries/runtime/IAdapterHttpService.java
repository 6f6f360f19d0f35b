package aries.runtime;

public interface IAdapterHttpService {
    boolean reject(Object request, Object response, Object activeObject);
    boolean rejectMessage(Object request, Object response, Object activeObject);
    void start(Object request, Object response, Object activeObject);
    void end(Object request, Object response, Object activeObject, Throwable throwable);
    void interceptServicePerformance(Object activePointWrapper);
    String catchException(Throwable throwable);
}
