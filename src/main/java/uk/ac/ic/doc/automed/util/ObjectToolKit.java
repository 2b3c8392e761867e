package uk.ac.ic.doc.automed.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Java serialisation of objects to and from text. The text is the Base64 form of the serialised
 * bytes, so it stays the same through any character set that keeps ASCII.
 */
public class ObjectToolKit {

    private ObjectToolKit() {
    }

    /**
     * @return the serialised object as Base64 text
     */
    public static StringBuffer getObjectSerialisation(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream's buffered bytes, so toByteArray below holds the whole
        // serialisation.
        out.close();
        return new StringBuffer(Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    /**
     * @param serialisation the bytes of the text made by {@link #getObjectSerialisation}
     * @return the object read back
     */
    public static Object getObjectFromSerialisation(byte[] serialisation) throws IOException, ClassNotFoundException {
        // Trimming drops surrounding whitespace, such as a trailing newline, which the Base64
        // decoder would reject.
        byte[] bytes = Base64.getDecoder().decode(new String(serialisation, "US-ASCII").trim());
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            // Closed whether readObject returns or throws.
            in.close();
        }
    }
}
