/*
 * Turns a raw ACH reply into the inherited response fields by reading each byte as one char and
 * splitting the text on single spaces.
 */
package pr.paytech.paypocket.android.clases.Entities;

public class ResponseACH extends Response 
{
	public String getBankABANumber() {
		return bankABANumber;
	}


	public void setBankABANumber(String bankABANumber) {
		this.bankABANumber = bankABANumber;
	}

	String bankABANumber;
	public ResponseACH(byte[] pData) 
	{
		String file_string ="";
		for (int i = 0; i<pData.length; i++) 
		{
			file_string = file_string + ((char)pData[i]);
		}
		// space separated: record key, bank ABA number, account number, status, confirmation number
		String [] result = file_string.split(" ");
		recordKey = result[0];
		bankABANumber = result[1];
		accountNumber = result [2];
		code = result[3];
        description = result[3];
        timestamp = "get todays date";
        // Only a status starting with A or S reads a fifth token. An empty status throws here, and
        // fewer than four tokens throws earlier.
        String firstCode = code.substring(0, 1);
        if(firstCode.equals("A") || firstCode.equals("S"))
        {
        	confirmationNumber = result[4];
        }
	}
}
