/*
 * Converts XML node text to Joda DateTime values and back for the Simple XML framework. Reading
 * never throws: a null node, a value that cannot be read, an empty value or an unparseable value
 * all produce the epoch instant from createDefaultDate. Writing emits the DateTime's ISO-8601
 * string, which parseValue reads back through DateTime.parse.
 */
package com.calravel.rbm.impl;

import com.annimon.stream.Exceptional;
import com.calravel.commons.android.Log;
import com.calravel.commons.lang.LangUtils;

import org.joda.time.DateTime;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.Node;
import org.simpleframework.xml.stream.OutputNode;

public class DateTimeConverter implements Converter<DateTime> {
    private static final String TAG = DateTimeConverter.class.getSimpleName();

    @Override
    public DateTime read(InputNode node) {
        final DateTime result;
        if (node != null) {
            // A null here means getValue threw, and readValue has already logged it.
            final String value = readValue(node);
            if (value != null) {
                result = parseValue(value);
            } else {
                result = createDefaultDate();
            }
        } else {
            Log.w(TAG, "Node is null");
            result = createDefaultDate();
        }
        return result;
    }

    @Override
    public void write(OutputNode outputNode, DateTime dateTime) {
        // Joda's toString gives ISO-8601 with the zone offset, so a written value round-trips
        // through parseValue.
        outputNode.setValue(dateTime.toString());
    }

    private static String readValue(Node node) {
        String result;
        try {
            result = node.getValue();
        } catch (Exception e) {
            Log.w(TAG, "Error getting node value. (name = " + node.getName() + ")", e);
            result = null;
        }
        return result;
    }

    private static DateTime parseValue(String value) {
        final DateTime result;
        if (LangUtils.isNotEmpty(value)) {
            Log.d(TAG, "Node value is " + value);
            // Exceptional captures any parse exception, logs it, and falls back to the epoch
            // instead of propagating.
            result = Exceptional.of(() -> DateTime.parse(value))
                      .ifException(ex -> Log.w(TAG, "error parse " + value))
                      .getOrElse(DateTimeConverter::createDefaultDate);
        } else {
            Log.w(TAG, "Node value is empty");
            result = createDefaultDate();
        }
        return result;
    }

    private static DateTime createDefaultDate() {
        // Epoch millis 0, the single fallback shared by every failure path in read.
        return new DateTime(0L);
    }
}
