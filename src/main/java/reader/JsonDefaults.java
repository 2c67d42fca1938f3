/*
 * Shared Jackson instances, where the mapper ignores JSON properties that match no field instead
 * of failing.
 */
package reader;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonDefaults {
    public static final JsonFactory jsonFactory = new JsonFactory();
    public static final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
}
