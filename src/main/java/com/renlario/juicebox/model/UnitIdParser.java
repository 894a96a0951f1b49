/*
 * Classifies a unit by the two digits at positions 23 and 24 of its all-digit ID, with a special
 * prefix that marks the emulator.
 */
package com.renlario.juicebox.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnitIdParser {
  /**
   * Requires only digits and at least 24 of them, and captures the 23rd and 24th.
   */
  public static final Pattern idPattern = Pattern.compile("\\d{22}(\\d{2})\\d*");

  public static String extractCode(String unitId) {
    Matcher matcher = idPattern.matcher(unitId);
    if ( matcher.matches() ) {
      return matcher.group(1);
    } else {
      return null;
    }
  }

  /**
   * An ID that does not match, or carries an unlisted code, falls back to JUICE_BOX.
   */
  public static BoxType typeOf(String unitId) {
    // emulator has ID starting with 3737
    if ( unitId.startsWith("3737") ) {
      return BoxType.EMULATOR;
    }

    // try to parse code number
    String code = extractCode(unitId);

    if ( code != null ) {
      switch(code) {

        case "06":
          return BoxType.JUICE_PLUG;

        case "26":
          return BoxType.JUICE_BOX_EU;

        case "02":
          return BoxType.CLIPPER_CREEK;

        case "11":
          return BoxType.JUICE_METER;

        case "12":
          return BoxType.AERO_VIRONMENT;

        case "18":
          return BoxType.TESLA_BOX;

        case "01":
        case "04":
        case "08":
        case "99":
        case "10":
        case "27":
        case "24":
          return BoxType.JUICE_BOX;
      }
    }

    return BoxType.JUICE_BOX;
  }

  /**
   * Code "35" is not listed in typeOf, so it reaches the JUICE_BOX fallback and then passes this
   * check; listed JUICE_BOX codes fail it.
   */
  public static boolean isVerifiedJuiceBox(String unitId) {
    if ( typeOf(unitId) != BoxType.JUICE_BOX ) {
      return false;
    }

    return "35".equals(extractCode(unitId));
  }
}
