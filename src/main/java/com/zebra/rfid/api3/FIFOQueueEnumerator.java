/*
 * Enumerates a Queue's elements by walking from its tail along prev links, reading each element's
 * object.
 */
package com.zebra.rfid.api3;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class FIFOQueueEnumerator implements Enumeration
{
    Queue queue;
    QueueElement cursor;

    public FIFOQueueEnumerator(Queue q)
    {
        queue = q;
        cursor = q.tail;
    }

    @Override
    public Object nextElement()
    {
        // Locks the queue so this step does not race other code synchronized on it;
        // hasMoreElements reads cursor without the lock.
        synchronized (queue)
        {
            Object result;
            if (cursor != null)
            {
                result = cursor.obj;
                cursor = cursor.prev;
            }
            else
            {
                throw new NoSuchElementException("FIFOQueueEnumerator");
            }
            return result;
        }
    }

    @Override
    public boolean hasMoreElements()
    {
        return cursor != null;
    }
}
