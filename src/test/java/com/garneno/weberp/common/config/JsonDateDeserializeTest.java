/*
 * Tests that JsonDateDeserialize, applied to a Date field through a plain ObjectMapper, turns
 * patterned strings, numbers and fixed ISO or slash forms into dates, maps blank text to null and
 * rejects unreadable text.
 */
package com.garneno.weberp.common.config;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonDateDeserializeTest {

    public static class Body {
        @JsonDeserialize(using = JsonDateDeserialize.class)
        public Date date;
    }

    private static Date read(String value) throws Exception {
        // The argument is raw JSON value text, so callers pass quoted strings or bare numbers.
        return new ObjectMapper().readValue("{\"date\":" + value + "}", Body.class).date;
    }

    /**
     * Expected dates are built in the JVM default zone, so these assertions hold in whatever zone
     * the tests run.
     */
    private static Date local(int hour, int minute, int second) {
        return Date.from(LocalDateTime.of(2020, 1, 2, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void readsPatternedDateString() throws Exception {
        assertEquals(local(10, 15, 30), read("\"2020-01-02 10:15:30\""));
    }

    @Test
    public void readsNumbersAsEpochMillis() throws Exception {
        assertEquals(new Date(1577960130000L), read("1577960130000"));
        // A quoted negative number is still read as epoch millis.
        assertEquals(new Date(-1000L), read("\"-1000\""));
    }

    @Test
    public void readsOtherFixedFormsInDefaultZone() throws Exception {
        // The expectation ignores the offset and the seven fraction digits and keeps only the
        // wall-clock fields.
        assertEquals(local(10, 15, 30), read("\"2020-01-02T10:15:30.1234567+08:00\""));
        assertEquals(local(0, 0, 0), read("\"2020/01/02\""));
    }

    @Test
    public void fallsBackToHutoolForOtherForms() throws Exception {
        // The trailing Z gives the same instant as the bare millis above.
        assertEquals(new Date(1577960130000L), read("\"2020-01-02T10:15:30Z\""));
    }

    @Test
    public void blankStringGivesNull() throws Exception {
        assertNull(read("\" \""));
    }

    /**
     * Deserializer failures reach the caller wrapped as JsonMappingException.
     */
    @Test(expected = JsonMappingException.class)
    public void unreadableStringFails() throws Exception {
        read("\"not a date\"");
    }
}
