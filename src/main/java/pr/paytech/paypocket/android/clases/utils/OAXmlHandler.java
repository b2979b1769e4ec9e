package pr.paytech.paypocket.android.clases.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pr.paytech.paypocket.android.clases.Entities.User;

/**
 * Reads and writes Users.xml under the application path using DOM. Parsing goes through
 * DocumentBuilder, not SAX callbacks.
 */
public class OAXmlHandler extends DefaultHandler{
	
	/***
	 * Users file path
	 */
	String mUsersFilePath;
	
	/***
	 * Application Path
	 */
	String mAppPath;
	
	
	/***
	 * XML Handler Constructor
	 */
	public OAXmlHandler(String pAppPath)
	{
		this.mAppPath = pAppPath;
	}
	
	/***
	 * Method to Parse the Passed XML to a User List
	 */
	
	
	public boolean parseXmlToUserList(String pFilePath)
	{
		File lXmlFile = new File(pFilePath);
		DocumentBuilderFactory lDbf = DocumentBuilderFactory.newInstance();
		
		try {
			
			DocumentBuilder lDBuilder = lDbf.newDocumentBuilder();
			Document lDoc = lDBuilder.parse(lXmlFile);
			// normalize merges adjacent text nodes so each getTextContent returns a single string.
			lDoc.getDocumentElement().normalize();
			
			System.out.println("Root element :" + lDoc.getDocumentElement().getNodeName());

			// getElementsByTagName matches user elements at any depth, not only direct children of
			// the root.
			NodeList nList = lDoc.getElementsByTagName("user");
			
			for (int i = 0; i < nList.getLength(); i++)
			{
				Node nNode = nList.item(i);
				
				if(nNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Element eElement = (Element)nNode;
					
					System.out.println("Name : " + eElement.getElementsByTagName("name").item(0).getTextContent());
					// item(0) is null when a user element has no username or pin child. The
					// resulting NullPointerException is not among the caught exceptions.
					System.out.println("Username : " + eElement.getElementsByTagName("username").item(0).getTextContent());
					System.out.println("Pin : " + eElement.getElementsByTagName("pin").item(0).getTextContent());
				}
			}
			return true;
			
		} catch (ParserConfigurationException e) {
			// Failures, including a missing file (IOException), are printed and false is
			// returned. Nothing is stored.
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/***
	 * XML Creator Method - 1st Step : Create a new Document creator and add the Root Element
	 */
	public boolean createUserXml(String pName, String pUsername, String pPin)
	{
		
		// Writes Users.xml containing just an empty users root, replacing any existing file at
		// that path.
		DocumentBuilderFactory lDocF = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder lDocB;
			lDocB = lDocF.newDocumentBuilder();
			
			Document lDoc = lDocB.newDocument();
			
			//create root Element
			Element lRootE = lDoc.createElement("users");
			lDoc.appendChild(lRootE);	
			
			//Now that we have the Xml structure we prepare the document to be written
			TransformerFactory lTransF = TransformerFactory.newInstance();	
			Transformer lTrans = lTransF.newTransformer();
			
			//Now We need to Prepare a new file to create the source for the transform
			DOMSource lSource = new DOMSource(lDoc);
			
			//get the name of the file to be created
			File lUsersFile = new File(this.mAppPath + File.separator + "Users.xml");
			// The file path is mAppPath plus the separator plus "Users.xml", e.g. "/a/b" gives
			// "/a/b/Users.xml". The directory must exist, or transform fails, the failure is
			// printed and false is returned.
			StreamResult lResult = new StreamResult(lUsersFile);
			
			//here is where the file would be created.
			lTrans.transform(lSource, lResult);
			return true;
			
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
		
			e.printStackTrace();
		} catch (TransformerException e) {
		
			e.printStackTrace();
		}
		return false;
	}
	
	/***
	 * XML File Parser - 2nd Step : Create a new Document Builder, parse the Users.xml file in the application path
	 * and add a user node to it
	 */
	public boolean addXmlNode(String pName, String pUsername, String pPin)
	{
		// Requires Users.xml to exist, normally created by createUserXml. Otherwise parse throws
		// IOException, which is printed, no file is written and false is returned.
		DocumentBuilderFactory lDocBF = DocumentBuilderFactory.newInstance();
		try {
			//Get the Document Builder
			DocumentBuilder lDocB = lDocBF.newDocumentBuilder();
			
			//Get the Users.xml file located in the application path
			File lXmlFile = new File(this.mAppPath + File.separator + "Users.xml");
			
			//now we parse the document
			Document lDoc = lDocB.parse(lXmlFile);
			
			//the document will have just one root, if we append the new info, it will be done so under that root, for that we need to obtain it
			Element lRoot = lDoc.getDocumentElement();
			//Now we create the node element representing a user in the list
			Collection<User> lUsers = new ArrayList<User>();
			// With one list entry, the loop appends exactly one user element built from the
			// parameters.
			lUsers.add(new User());
			for(User user:lUsers)
			{
				//we append the user to the Users List 
				Element lAuxUser = lDoc.createElement("user");
				lRoot.appendChild(lAuxUser);
				
				Element lName = lDoc.createElement("name");
				lName.appendChild(lDoc.createTextNode(pName));
				lAuxUser.appendChild(lName);
				
				Element lUsername = lDoc.createElement("username");
				lUsername.appendChild(lDoc.createTextNode(pUsername));
				lAuxUser.appendChild(lUsername);
				
				Element lPin = lDoc.createElement("pin");
				lPin.appendChild(lDoc.createTextNode(pPin));
				lAuxUser.appendChild(lPin);
				
				// Appending a node that already has this parent only moves it to the end, so the
				// user element appears once.
				lRoot.appendChild(lAuxUser);
			}
			
			//Now we create a DOMSource for writing it
			
			DOMSource lSource = new DOMSource(lDoc);
			TransformerFactory lTransF = TransformerFactory.newInstance();
			// The default transformer writes the whole document back without indentation,
			// replacing the file.
			Transformer lTrans = lTransF.newTransformer();
			
			StreamResult lResult = new StreamResult(this.mAppPath +  File.separator + "Users.xml");
			lTrans.transform(lSource, lResult);
			return true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			
		} catch (TransformerException e) {
			
			e.printStackTrace();
			
		} catch (SAXException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		return false;
	}
}
