package ejw;

// a validation of the configuration file: its id, the Validator check (type), its arguments and error message
class ValidationData {

    private String validationId;
    private String type;
    private String arguments;
    private String errorMessage;

    ValidationData(String validationId, String type, String arguments, String errorMessage) {
        this.validationId = validationId;
        this.type = type;
        this.arguments = (arguments == null) ? "" : arguments;
        this.errorMessage = errorMessage;
    }

    String getValidationId() {
        return validationId;
    }

    String getType() {
        return type;
    }

    String getArguments() {
        return arguments;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
