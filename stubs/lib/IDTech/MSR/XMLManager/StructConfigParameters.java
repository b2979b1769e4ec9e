// Stand-in for the IDTech UniMag SDK (a card reader device on the audio jack): the reader's
// configuration, handed to onReceiveMsgAutoConfigCompleted. The stand-in never auto-configures.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
