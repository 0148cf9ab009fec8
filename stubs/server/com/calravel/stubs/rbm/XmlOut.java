package com.calravel.stubs.rbm;

/** A tiny indenting XML writer for the answers of {@link RbmServer}. */
final class XmlOut {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private int depth;

    XmlOut open(String name) {
        indent().append('<').append(name).append(">\n");
        depth++;
        return this;
    }

    XmlOut close(String name) {
        depth--;
        indent().append("</").append(name).append(">\n");
        return this;
    }

    /** Writes {@code <name>value</name>}; a null value writes nothing. */
    XmlOut el(String name, Object value) {
        if (value != null) {
            indent().append('<').append(name).append('>').append(escape(value.toString()))
                    .append("</").append(name).append(">\n");
        }
        return this;
    }

    private StringBuilder indent() {
        for (int i = 0; i < depth; i++) sb.append("  ");
        return sb;
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
