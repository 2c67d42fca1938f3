package json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class JsonIntWriter {
    /**
     * Writes a number and a field name to a {@link JsonGenerator}, then starts an object
     */
    public static void write(
            JsonGenerator g, int id, String internalEntryName)
            throws IOException {

        g.writeNumber(id);
        g.writeFieldName(internalEntryName);

        // Leaves the object open; the caller writes its fields and must close it.
        g.writeStartObject();
    }
}
