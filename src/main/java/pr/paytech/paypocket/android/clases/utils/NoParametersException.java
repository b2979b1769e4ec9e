/*
 * Checked exception with an optional message, caught around goToScreen in PayPocketActivity.
 */
package pr.paytech.paypocket.android.clases.utils;

public class NoParametersException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoParametersException(){
		
	}
	
	public NoParametersException(String text){
		super(text);
	}
}
