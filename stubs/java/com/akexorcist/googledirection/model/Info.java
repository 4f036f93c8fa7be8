// Stand-in for the googledirection library's Info, written from this app's callers. The real
// library asks Google's Directions web service and is not served by any registry here.
// The value is a String of whole metres (distance) or seconds (duration).
package com.akexorcist.googledirection.model;

public final class Info {

    private final String value;
    private final String text;

    public Info(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
