/*
 * Joins the map's values in key order "0", "1", … with no separator, splits the text on commas,
 * and fills the inherited fields only when more than three parts result.
 */
package pr.paytech.paypocket.android.clases.Entities;

import java.util.HashMap;

public class ResponseCC extends Response 
{
	public ResponseCC(HashMap<String, String> pData) 
	{
		String file_string = "";
		// Keys must be positions written as strings; a missing key gives null, which the
		// concatenation appends as the text "null".
		for (int i = 0; i<pData.size(); i++) 
		{
			file_string = file_string + pData.get(String.valueOf(i));
		}
		String result[] = file_string.split(",");
		if (result.length>3)
		{
			recordKey = result[0];
			accountNumber = result[1];
			code = result[2];
			timestamp = result[3];
			int numericCode = 0;
			if(code!=null)
			{
				try
				{
				 numericCode = Integer.parseInt(code);
				}
				catch(NumberFormatException ex)
				{
					// A non-numeric code becomes MIN_VALUE, so it takes the else branch like any
					// code other than 1 or 2.
					numericCode = Integer.MIN_VALUE;
				}
			}
			if(numericCode == 1 || numericCode == 2)
			{
				confirmationNumber = result[3];
				description = result[4];
			}
			else
			{
				description = result[3];
			}
		}
	}
}
