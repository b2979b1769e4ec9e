/*
 * Holds the reply fields shared by every gateway reply type, all null until a subclass assigns
 * them.
 */
package pr.paytech.paypocket.android.clases.Entities;

/**
 * Base of the parsed gateway replies. Fields are package-private so subclasses set them directly.
 */
public class Response {

    String recordKey;
    String accountNumber;
    String code;
    String timestamp;
    String confirmationNumber;
    String description;
}
