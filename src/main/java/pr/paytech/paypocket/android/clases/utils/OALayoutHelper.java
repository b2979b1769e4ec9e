package pr.paytech.paypocket.android.clases.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pr.paytech.paypocket.android.R;

/***
 * Layout Helper Class
 */
public class OALayoutHelper {

	/***
	 * Shared Instance object
	 */
	private static OALayoutHelper mInstance = null;
	
    /***
     * Shared instance retriever
     * @return OALayoutHelper
     */
	public static OALayoutHelper sharedInstance() {
		//check if instance exists
		if (mInstance == null) {
			//assign a new instance to class
			mInstance = new OALayoutHelper();
		}
		return (mInstance);
	}
	
	 /***
     * Constructor
     */
    private OALayoutHelper() {}
	
	
    /***
     * Method used to generate the default PayPocket LinearLayout used in every Class
     */
	    public LinearLayout getDefaultPayPocketLayout(Context pActivity){
	    	
	    	// Builds a vertical root whose first child is a black title bar with the header logo.
	    	// Callers add their own content below it.
	    	LinearLayout lMainLayout = new LinearLayout(pActivity);
	    	lMainLayout.setOrientation(LinearLayout.VERTICAL);
	    	LinearLayout.LayoutParams lMainLayoutParamas = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT,
		            LinearLayout.LayoutParams.MATCH_PARENT);
	    	lMainLayout.setBackgroundResource(R.drawable.bg_color_gris);
	    	
	    	LinearLayout lTitleBarLayout = new LinearLayout(pActivity);
			lTitleBarLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lblParams= new LinearLayout.LayoutParams(
    		    LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
			lTitleBarLayout.setBackgroundColor(pActivity.getResources().getColor(R.color.black));
			lTitleBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			ImageView lImage = new ImageView(pActivity);
			lImage.setImageResource(R.drawable.logo_header);
			// setPadding takes raw pixels, so this is 10 px above and below the logo, not dp.
			lImage.setPadding(0, 10, 0, 10);
			
			lTitleBarLayout.addView(lImage);
	    	
	    	lMainLayout.addView(lTitleBarLayout);
	    	
	    	return lMainLayout;
	    }
	
	/***
     * Method to generate the basic header layout used in almost every Activity Class
     * @param pText - Text to be displayed in the header
     * @return LinearLayout
     */
		public LinearLayout getHeaderLayout(String pText, Context pActivity){
			LinearLayout lHeaderLayout = new LinearLayout(pActivity);
			lHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
			lHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	
			TextView lblHeader = new TextView(pActivity);
			lblHeader.setText(pText);
			lblHeader.setTextColor(pActivity.getResources().getColor(R.color.white));
			lblHeader.setGravity(Gravity.CENTER_VERTICAL);
			// The header_two drawable is the label's background, so it stretches to the text width
			// plus padding.
			lblHeader.setBackgroundDrawable(pActivity.getResources().getDrawable(R.drawable.header_two));
			
			lHeaderLayout.addView(lblHeader);
			// A 5 px left padding keeps the text off the edge of the drawable.
			lblHeader.setPadding(5, 0, 0, 0);
			return lHeaderLayout;
		} 


		/***
		 * Method to generate a generic Layout with the gravity and orientation provided in parameters
		 * @param pGravity - Gravity method
		 * @param pOrientation - orientation type
		 * @return LinearLayout
		 */
		public LinearLayout getLinerLayout(Context pActivity, int pGravity, int pOrientation) {
			// pOrientation expects LinearLayout.HORIZONTAL or VERTICAL; pGravity expects Gravity
			// flags, which may be combined with |.
			LinearLayout lLayout = new LinearLayout(pActivity);
			lLayout.setOrientation(pOrientation);
			lLayout.setGravity(pGravity);
			return lLayout;		    
		}
}
