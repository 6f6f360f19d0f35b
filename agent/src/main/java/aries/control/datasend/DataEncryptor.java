/*
 * Encrypts payloads by calling serialize on the key holder's current serialization object, always
 * on ProcessorExecutors.sequentialEncryptionExecutor. encrypt submits the work and waits for it,
 * returning null on failure. encryptAsync hands the result to a consumer on the executor's thread,
 * so both methods share that one executor.
 */
package aries.control.datasend;

import aries.control.ProcessorExecutors;
import aries.control.SerializationKeyHolder;
import aries.logger.CommonLogger;
import aries.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class DataEncryptor {
    /**
     * 메시지를 서버에 보내기위해 암호화한다.
     * 암호화가 성공하면 암호화된 바이트배열을 반환한다.
     * 실패하면 null을 반환한다.
     *
     * @param data
     * @return
     */
    public static byte[] encrypt(final byte[] data) {
        // Wrapping the work in a Callable lets checked crypto exceptions surface from the future
        // as ExecutionException.
        final Callable<byte[]> callable = new Callable<byte[]>() {
            public byte[] call() throws Exception {
                return SerializationKeyHolder.getSerialization().serialize(data);
            }
        };

        try {
            Future<byte[]> future = ProcessorExecutors.sequentialEncryptionExecutor.submit(callable);
            // Waits at most 5 seconds; a timeout only ends this wait, and the submitted task is
            // not cancelled here.
            return future.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            CommonLogger.warn("Cannot encrypt data. reason=" + e.getMessage());
        } catch (ExecutionException e) {
            CommonLogger.warn("Cannot encrypt data. reason=" + e.getMessage());
        } catch (TimeoutException e) {
            CommonLogger.warn("Cannot encrypt data. reason=" + e.getMessage());
        }

        // Reached after an interruption, a failed serialization or a timeout, each of which is
        // already logged.
        return null;
    }

    public static void encryptAsync(final byte[] data, final Consumer consumer) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    byte[] encrypted = SerializationKeyHolder.getSerialization().serialize(data);
                    // The consumer runs on the executor thread and is never called when
                    // serialization throws one of the two caught exceptions.
                    consumer.consume(encrypted);
                } catch (BadPaddingException e) {
                    CommonLogger.warn("Cannot encrypt data. reason=" + e.getMessage());
                } catch (IllegalBlockSizeException e) {
                    CommonLogger.warn("Cannot encrypt data. reason=" + e.getMessage());
                }
            }
        };

        ProcessorExecutors.sequentialEncryptionExecutor.execute(runnable);
    }
}
