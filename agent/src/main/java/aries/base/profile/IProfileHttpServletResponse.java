package aries.base.profile;

/**
 * HttpServletResponse 를 위한 Profiler 용 인터페이스
 */
public interface IProfileHttpServletResponse {
    /**
     * Takes only the status code, with no response or stat.
     */
    void sendError(int errorCode);
}
