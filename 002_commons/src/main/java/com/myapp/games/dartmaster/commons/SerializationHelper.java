/*
 * Converts Serializable objects to and from byte arrays with standard Java object serialization.
 * Reading needs the serialized classes on the classpath; I/O or missing-class failures become
 * RuntimeException.
 */
package com.myapp.games.dartmaster.commons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationHelper {

    public static byte[] writeBlobObject(Serializable object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream objectOut = new ObjectOutputStream(baos)) {
            objectOut.writeObject(object);
        } catch (IOException e) {
            throw new RuntimeException("unable to save object", e);
        }
        // toByteArray is called after the try-with-resources closes the stream, which flushes
        // buffered data into baos.
        return baos.toByteArray();
    }

    public static Object readBlobObject(byte[] blob) {
        Object object = null;
        // Null or empty input returns null instead of throwing.
        if (blob != null && blob.length > 0) {
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(blob))) {
                object = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Unable to deserialize object.", e);
            }
        }
        return object;
    }
}
