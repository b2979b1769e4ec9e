// Stand-in for the IDTech UniMag SDK (a card reader device on the audio jack): the callbacks a
// reader gives its listener.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {

	boolean getUserGrant(int grantType, String description);

	void onReceiveMsgAutoConfigCompleted(StructConfigParameters parameters);

	void onReceiveMsgAutoConfigProgress(int percent);

	void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);

	void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

	void onReceiveMsgCommandResult(int commandId, byte[] data);

	void onReceiveMsgConnected();

	void onReceiveMsgDisconnected();

	void onReceiveMsgFailureInfo(int index, String message);

	void onReceiveMsgProcessingCardData();

	@Deprecated
	void onReceiveMsgSDCardDFailed(String message);

	void onReceiveMsgTimeout(String message);

	void onReceiveMsgToConnect();

	void onReceiveMsgToSwipeCard();

	void onReceiveMsgToCalibrateReader();
}
