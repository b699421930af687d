/*
 * Exception type with an optional message, built on BaseException.
 */
package unnamed;

public final class ApiException extends BaseException {
    public ApiException(){
        super();
    }

    public ApiException(String message){
        super(message);
    }
}
