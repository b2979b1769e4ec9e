package pr.paytech.paypocket.android.clases.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

/**
 * Singleton holding the raw card number typed or swiped into the filtered fields while those
 * fields show a masked version.
 */
public class PPTextUtils {
	private static PPTextUtils mInstance = null;
	private String mCreditCardNumber = ""; //Empty String, as to avoid possible NullPointerExceptions
	
	private PPTextUtils(){
		
	}
	
	public static PPTextUtils getInstance() {
		
		
		if(mInstance == null){
			
			mInstance = new PPTextUtils();
			
			
		}
		
		return mInstance;
	}
	
	
	public String getCreditCardNumber(){
		return mInstance.mCreditCardNumber;
	}
	
	
	private boolean isSwipe;
	
	private boolean isFullDelete;
	
	private EditText auxET;
	
	/***
	 * Method used to create a custom Filter in an EditText for the Credit Card numbers
	 * it replaces the first 12 characters with asterisks and shows the last 4 in the text field
	 * but stores the original in an object to later be retrieved
	 * @param editTexts - EditTexts whose content is to be filtered
	 */
	public void setCreditCardFilter(EditText... editTexts)
	{
  	
	  	View.OnFocusChangeListener lFocusListener = new View.OnFocusChangeListener() {
	  		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 
					if(v instanceof EditText){
						EditText lEt  = (EditText)v;
						
						// The tag records focus so CCInputFilter can tell user typing (focused)
						// from the setText done on blur.
						lEt.setTag(hasFocus);
						
						
						if(!hasFocus){
							String lIncomingText = lEt.getText().toString();
							
							  StringBuilder lReplacement = new StringBuilder(lIncomingText);
							    
							    int length = lReplacement.length();
							    
							   
							    
							    // Text already masked is no number; the stored one stays.
							    if(!lIncomingText.contains("*")){
							    	mInstance.mCreditCardNumber = lIncomingText;
							    }
							    
							   
							    
							    //Update the EditText asterisks
							    for(int i=0; i< length;i++){
							    	
							    	if(i<=11){
							    		// Masks positions 0 to 11: 16 digits show as 12 asterisks
							    		// plus the last four, and input of 12 or fewer characters
							    		// is fully masked.
							    		lReplacement.setCharAt(i, '*');
							    	}
							    	
							    }
							    
							    // setText passes through CCInputFilter again. The tag is already
							    // false, so the filter's first branch is skipped.
							    lEt.setText(lReplacement.toString());
							    
						}else{
							
							
							if(!isSwipe){
								
								if(lEt.getText() !=null && lEt.getText().toString()!= null){
									int lTextLength = lEt.getText().toString().length();
									
									if(lTextLength>0){
										// Selecting all text on focus lets the next keystroke
										// replace the masked value.
										lEt.setSelection(0, lTextLength);
									}
								}
							}
							
							
							
						}
					}
			}
		};
	  	
	  	
	  	for(EditText et: editTexts)
	  	{
	  		CCInputFilter lFilter = new CCInputFilter();
	  		lFilter.mET = et;
	  		et.setFilters(new InputFilter[]{lFilter});
	  		et.setOnFocusChangeListener(lFocusListener);
	  		et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	  	}
		
	}
	
	
	private class CCInputFilter implements InputFilter{
		
		public EditText mET;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			
			boolean lHasFocus = false;
			
			try{
				// The tag is null before the first focus change. Unboxing null throws, which is
				// caught, so focus is treated as false.
				lHasFocus = (Boolean)mET.getTag();
			}catch(Exception e){
				
			}
			
			mET.getTag();
			
			if(mET != null && !source.toString().contains("*") && lHasFocus){
				
				String lText = mET.getText().toString();
				String lNewText = "";
				if(!lText.contains("*")){
					lNewText += lText;
				}
				
				if(!source.toString().contains("*")){
					lNewText += source.toString();
				}
				
				mInstance.mCreditCardNumber = lNewText;
				
			}
			
			if(source.length()>0){
				
				// Multi-character input, such as a swipe or paste, is added to the stored number
				// while it is under 16 characters and is returned masked. The masked text set on
				// blur is not added.
				if(source.length()!=1){
					
					if(mInstance.mCreditCardNumber.length()<16 && !source.toString().contains("*")){
						mInstance.mCreditCardNumber += source.toString();
					}
					
					StringBuilder lReplacement = new StringBuilder(source);
					
					//Update the EditText asterisks
					for(int i=0; i< lReplacement.length();i++){
						
						if(i<=11){
							lReplacement.setCharAt(i, '*');
						}
						
					}
					
					return lReplacement.toString();
					
				}else{
					isSwipe=false;
				}
				
			}
			
			// Returning null accepts the source unchanged.
			return null;
		}
		
		
		 
	} 
	
}
