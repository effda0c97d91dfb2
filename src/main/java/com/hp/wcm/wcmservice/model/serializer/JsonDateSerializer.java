package com.hp.wcm.wcmservice.model.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a date as display text in the service's default date format, for example
 * "03/15/24 14:05:09 PM", in the server's time zone. A null date is written as JSON null.
 */
public class JsonDateSerializer extends JsonSerializer<Date> {

    /**
     * The default date format string of the service (see ContentItemServiceImpl).
     */
    public static final String DATE_FORMAT = "MM/dd/yy HH:mm:ss a";

    /**
     * Each call makes a new formatter, so it uses the default time zone and locale in force at
     * that moment.
     */
    @Override
    public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // Null is written as JSON null rather than formatting and failing.
        if (date == null) {
            generator.writeNull();
            return;
        }
        // SimpleDateFormat is not thread safe, so each call formats with its own instance.
        generator.writeString(new SimpleDateFormat(DATE_FORMAT).format(date));
    }
}
