package ralrorel;

/**
 * One certification authority public key, named by its RID and key index.
 */
public class EmvCapkList {
    public byte[] RID = new byte[5];
    public byte   KeyID;
}
