package ralrorel;

public class EmvLibParam {
    // Emvl2.ENGLISH or Emvl2.CHINESE
    public int Language;
}
