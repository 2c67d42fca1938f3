package json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class JsonIntWriter {
    /**
     * Writes a number and a field name to a {@link JsonGenerator}, then starts an object
     */
    public static void write(
            JsonGenerator generator, int id, String fieldName)
            throws IOException {

        generator.writeNumber(id);
        generator.writeFieldName(fieldName);

        // Leaves the object open; the caller writes its fields and must close it.
        generator.writeStartObject();
    }
}
