/*
 * Static factories for ArrayBlockingQueue whose element type is inferred from the caller's target
 * type.
 */
package com.talbetor.util;

import java.util.concurrent.ArrayBlockingQueue;

public class ArrayBlockingQueues {
    /**
     * ArrayBlockingQueue rejects a size below 1 with IllegalArgumentException.
     */
    public static <E> ArrayBlockingQueue<E> newArrayBlockingQueue(int size) {
        return new ArrayBlockingQueue<E>(size);
    }

    /**
     * With fair set to true, blocked threads get access in FIFO order.
     */
    public static <E> ArrayBlockingQueue<E> newArrayBlockingQueue(int size, boolean fair) {
        return new ArrayBlockingQueue<E>(size, fair);
    }
}
