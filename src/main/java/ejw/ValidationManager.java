/*
 * Checks request parameters against configured validation rules and reports whether all of them
 * passed. validateParameters chooses where the rules come from: the current request data's own
 * list of "parameterId|validationId" pairs when that data is defined, otherwise every
 * ValidationData known to the data manager. Each check goes through validateParameterValue, which
 * matches the rule's type name without regard to case and hands the work to a fresh Validator. On
 * failure it appends the rule's error message, plus any parse note, to the server interface's
 * application message. Checking continues after a failure, so messages from every failing rule
 * pile up.
 */
package ejw;

import ejw.validator.Validator;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationManager {

  private static Logger logger = LoggerFactory.getLogger(ValidationManager.class);

  public static boolean validateParameters(ServerInterface serverInterface) {

    // The flag only ever turns false, and the loop never stops early, so each failing rule still
    // gets to add its message.
    boolean isValid = true;

    DataManager.RequestData requestData = serverInterface.getRequestData();
    if (requestData.isDefined()) {
      // validate each parameter in request data record
      if (requestData.getValidationList().size() != 0) {
        for (int i = 0; i < requestData.getValidationList().size(); i++) {
          String val = (String) requestData.getValidationList().get(i);
          // Splits at the first '|': "email|emailCheck" gives parameterId "email" and validationId
          // "emailCheck", and any later '|' stays in the validation id.
          String parameterId = val.substring(0, val.indexOf('|'));
          String validationId = val.substring(val.indexOf('|') + 1);
          ValidationData validationData = serverInterface.getDataManager().getValidation(validationId);
          logger.debug("validating parameter {} with validation {}", parameterId, validationId);
          // The value is passed exactly as returned, even when null, unlike the branch below,
          // which skips parameters that are absent.
          boolean valid = validateParameterValue(serverInterface, validationData, serverInterface.getParameter(parameterId));
          logger.debug("parameter {} {}", parameterId, valid ? "is valid" : "is not valid");
          if (!valid) {
            isValid = false;
          }
        }
      }
    } else {      
      // validate each present parameter that has an entry in the validation list
      Iterator it = serverInterface.getDataManager().getValidationList().iterator();
      while (it.hasNext()) {
        ValidationData validationData = (ValidationData) it.next();
        String parameterId = validationData.getValidationId();
        String parameter = serverInterface.getParameter(parameterId);
        // A rule applies only when the request actually carries that parameter.
        if (parameter != null) {
          logger.debug("validating parameter {}", parameterId);
          boolean valid = validateParameterValue(serverInterface, validationData, parameter);
          logger.debug("parameter {} {}", parameterId, valid ? " is valid" : " is not valid");
          if (!valid) {
            isValid = false;
          }
        }
      }
    }

    return isValid;

  }

  private static boolean validateParameterValue(ServerInterface serverInterface, ValidationData validationData, String parameter) {

    // passed stays true unless a check or a caught exception clears it. message holds an extra
    // note that is appended after the rule's own error message.
    boolean passed = true;
    String message = "";
    try {

      // The first type name that matches wins.
      if (validationData.getType().equalsIgnoreCase("isNotEmptyOrNull")) {
        passed = getValidator().isNotEmptyOrNull(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isEmptyOrNull")) {
        passed = getValidator().isEmptyOrNull(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isByte")) {
        passed = getValidator().isByte(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isCreditCard")) {
        passed = getValidator().isCreditCard(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isDate")) {
        passed = getValidator().isDate(parameter, validationData.getArguments(), true);
      } else if (validationData.getType().equalsIgnoreCase("isDouble")) {
        passed = getValidator().isDouble(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isEmail")) {
        passed = getValidator().isEmail(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isEqualTo")) {
        passed = getValidator().isEqualTo(parameter, validationData.getArguments(), false);
      } else if (validationData.getType().equalsIgnoreCase("isEqualToIgnoreCase")) {
        passed = getValidator().isEqualTo(parameter, validationData.getArguments(), true);
      } else if (validationData.getType().equalsIgnoreCase("isFloat")) {
        passed = getValidator().isFloat(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isInRange")) {
        // Arguments are "min,max". Bounds containing '.' switch to doubles: "0.5,2" with "1"
        // compares 1.0 against 0.5 and 2.0. Bounds "1,10" compare as ints, so the parameter "3.5"
        // throws NumberFormatException and fails. If the arguments are empty or have no comma,
        // passed stays true.
        if (validationData.getArguments().length() > 0 && validationData.getArguments().indexOf(',') != -1) {
          String val1 = validationData.getArguments().substring(0, validationData.getArguments().indexOf(','));
          String val2 = validationData.getArguments().substring(validationData.getArguments().indexOf(',') + 1);
          if (val1.indexOf('.') > -1 || val2.indexOf('.') > -1) {
            passed = getValidator().isInRange(new Double(parameter).doubleValue(), new Double(val1).doubleValue(), new Double(val2).doubleValue());
          } else {
            passed = getValidator().isInRange(new Integer(parameter).intValue(), new Integer(val1).intValue(), new Integer(val2).intValue());
          }
        }
      } else if (validationData.getType().equalsIgnoreCase("isInt")) {
        passed = getValidator().isInt(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isIsbn")) {
        passed = getValidator().isIsbn(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isLong")) {
        passed = getValidator().isLong(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isShort")) {
        passed = getValidator().isShort(parameter);
      } else if (validationData.getType().equalsIgnoreCase("isTrueFalse")) {
        // Checked here directly rather than by the Validator. A null parameter throws here and
        // ends in the general catch below.
        passed = (parameter.equalsIgnoreCase("true") || parameter.equalsIgnoreCase("false"));
      } else if (validationData.getType().equalsIgnoreCase("isYesNo")) {
        passed = (parameter.equalsIgnoreCase("yes") || parameter.equalsIgnoreCase("no"));
      } else if (validationData.getType().equalsIgnoreCase("isLessOrEqualToMax")) {
        // Here the parameter, not the argument, picks double or int. "2.5" against "3" compares
        // 2.5 with 3.0, while "5" against "3.5" fails because "3.5" cannot be parsed as an
        // Integer.
        if (parameter.indexOf('.') > -1) {
          passed = getValidator().maxValue(new Double(parameter).doubleValue(), new Double(validationData.getArguments()).doubleValue());
        } else {
          passed = getValidator().maxValue(new Integer(parameter).intValue(), new Integer(validationData.getArguments()).intValue());
        }
      } else if (validationData.getType().equalsIgnoreCase("isGreaterOrEqualToMin")) {
        if (parameter.indexOf('.') > -1) {
          passed = getValidator().minValue(new Double(parameter).doubleValue(), new Double(validationData.getArguments()).doubleValue());
        } else {
          passed = getValidator().minValue(new Integer(parameter).intValue(), new Integer(validationData.getArguments()).intValue());
        }
      } else if (validationData.getType().equalsIgnoreCase("isLessOrEqualToMaxLength")) {
        // The argument must parse as an integer length; otherwise NumberFormatException makes the
        // check fail.
        passed = getValidator().maxLength(parameter, new Integer(validationData.getArguments()));
      } else if (validationData.getType().equalsIgnoreCase("isGreaterOrEqualToMinLength")) {
        passed = getValidator().minLength(parameter, new Integer(validationData.getArguments()));
      } else if (validationData.getType().equalsIgnoreCase("isSubstring")) {
        passed = getValidator().isSubstring(parameter, validationData.getArguments(), false);
      } else if (validationData.getType().equalsIgnoreCase("isSubstringIgnoreCase")) {
        passed = getValidator().isSubstring(parameter, validationData.getArguments(), true);
      } else if (validationData.getType().equalsIgnoreCase("isUrl")) {
        passed = getValidator().isUrl(parameter);
      } else if (validationData.getType().equalsIgnoreCase("matchesRegExp")) {
        passed = getValidator().matchRegexp(parameter, validationData.getArguments());
      } else if (validationData.getType().equalsIgnoreCase("endsWith")) {
        passed = getValidator().endsWith(parameter, validationData.getArguments(), false);
      } else if (validationData.getType().equalsIgnoreCase("endsWithIgnoreCase")) {
        passed = getValidator().endsWith(parameter, validationData.getArguments(), true);
      } else if (validationData.getType().equalsIgnoreCase("startsWith")) {
        passed = getValidator().startsWith(parameter, validationData.getArguments(), false);
      } else if (validationData.getType().equalsIgnoreCase("startsWithIgnoreCase")) {
        passed = getValidator().startsWith(parameter, validationData.getArguments(), true);
      } else if (!validationData.getType().equalsIgnoreCase("isNotEmptyOrNull")) {
        serverInterface.getServletContext().log("Unknown validation type or invalid argument syntax");
        message = "Unknown validation type or invalid argument syntax<br>\n";
        passed = false;
      }

    } catch (NumberFormatException e) {
      serverInterface.getServletContext().log("invalid number format");
      message = "invalid number format<br>\n";
      passed = false;
    } catch (Exception e) {
      serverInterface.getServletContext().log("invalid argument syntax");
      message = "invalid argument syntax<br>\n";
      passed = false;
    }

    // With an empty message, a rule error "Email required" and a number parse failure, this gives
    // "Email required<br>\nand then invalid number format<br>\n". Later failures append to that
    // text.
    if (!passed) {
      serverInterface.setApplicationMessage(serverInterface.getApplicationMessage() + validationData.getErrorMessage() + "<br>\n" + message);
    }

    return passed;

  }

  /**
   * Builds a new Validator on each call, so no validator state is shared between checks.
   */
  public static Validator getValidator() {
    return new Validator();
  }

}
