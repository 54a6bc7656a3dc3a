package ralrorel;

/**
 * One terminal AID, handed to the EMV kernel as is.
 */
public class EmvAidList {
    public byte[] AID = new byte[16];
    public int    AidLen;
    // Emvl2.PART_MATCH or Emvl2.FULL_MATCH
    public byte   SelFlag;
}
