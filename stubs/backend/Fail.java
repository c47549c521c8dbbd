/* Part of the stand-in for the app's backend (stubs/backend): a gateway method's refusal, answered in the error
   envelope (err_code / err_msg) that BaseApiRequest turns into an ApiException. */
package backend;

public class Fail extends RuntimeException {

    /** BaseApiRequest opens the login dialog for codes 2 and 100. */
    public static final int LOGIN_REQUIRED = 100;
    public static final int BAD_PARAM = 400;
    public static final int NOT_FOUND = 404;
    public static final int NO_METHOD = 405;
    public static final int FORBIDDEN = 403;

    public final int code;

    public Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
