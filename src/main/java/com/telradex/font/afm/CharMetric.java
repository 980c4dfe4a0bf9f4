/*
 * The constructor splits the line at semicolons and each part at whitespace, keeps only the first
 * two tokens as key and value, and records C, CH and N. Every other key, such as WX or B, is
 * skipped, as are any tokens after the value.
 */
package com.telradex.font.afm;

import java.util.StringTokenizer;

/**
 * One line of an AFM CharMetrics section, e.g. "C 65 ; WX 667 ; N A ; B 14 0 654 718 ;".
 */
public class CharMetric {

    private final String line;
    private int code = -1;
    private String name;

    public CharMetric(String line) {
        this.line = line.trim();
        StringTokenizer items = new StringTokenizer(this.line, ";");
        while (items.hasMoreTokens()) {
            StringTokenizer item = new StringTokenizer(items.nextToken());
            // Empty parts and keys with no value, such as the blank after the last ';', are
            // skipped.
            if (!item.hasMoreTokens()) {
                continue;
            }
            String key = item.nextToken();
            if (!item.hasMoreTokens()) {
                continue;
            }
            String value = item.nextToken();
            if (key.equals("C")) {
                code = Integer.parseInt(value);
            } else if (key.equals("CH")) {
                // CH takes a hex code in angle brackets, so "CH <41>" becomes "41", which is
                // parsed in base 16 to 65. A non-numeric value throws NumberFormatException from
                // the constructor, and a later C or CH replaces an earlier one.
                code = Integer.parseInt(value.replaceAll("[<>]", ""), 16);
            } else if (key.equals("N")) {
                name = value;
            }
        }
    }

    /** @return the character code, -1 for an unencoded character */
    public int getCode() {
        return code;
    }

    /** @return the glyph name, null without an N entry */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The trimmed line as given.
        return line;
    }
}
