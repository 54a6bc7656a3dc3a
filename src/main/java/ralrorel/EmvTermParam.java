package ralrorel;

public class EmvTermParam {
    // Emvl2.TYPE_ bits, ORed together
    public byte TransType;
}
