/*
 * Immutable pair of a numeric code and a message, built from consent form errors and handed to
 * callbacks.
 */
package app.consent;

public class FormResult {
    private final Integer code;
    private final String message;

    public FormResult(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
