/*
 * Checks and extracts 17-character VIN candidates made of digits and of letters other than I, O
 * and Q, in either case. All checks go through one lazily created shared instance.
 */
package com.renlario.juicebox.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VinValidator {
    private static VinValidator instance = null;
    // Seventeen characters long VIN candidate
    final static Pattern VIN_PATTERN = Pattern.compile("(([A-HJ-NPR-Za-hj-npr-z]|[\\d]){17})");

    public static VinValidator getInstance() {
        if (instance == null) {
            instance = new VinValidator();
        }
        return instance;
    }

    public boolean isValid(String vin) {
        Matcher m = VIN_PATTERN.matcher(vin);
        // An empty string counts as valid; otherwise the whole string must be exactly 17 allowed
        // characters.
        return vin.isEmpty() || m.matches();
    }

    public String extractVin(String vin) {
        Matcher m = VIN_PATTERN.matcher(vin);
        // Returns the first run of 17 allowed characters, so an 18-character run yields its first
        // 17, and no match gives "".
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    public boolean containsVin(String source) {
        Matcher m = VIN_PATTERN.matcher(source);
        return source.isEmpty() || m.find();
    }
}
