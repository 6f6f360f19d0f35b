package aries.base.profile;

/**
 * JVM 간 RMI 통신의 분산 트랜잭션간 연관성을 확인하기 위한 인터페이스
 */
public interface IProfileRmi {
    /**
     * sendGuid runs on the calling side; receiveGuid returns the guid seen by the receiver.
     */
    void sendGuid(Object instance, int hashKey, String methodDesc, int port, String address);
    void sendGuidEnd(Object stat);

    String receiveGuid(String guid, long startTime, short port, int hashMethod);
    void invokeSetGuidRemoteMethod(Object stat);
}
