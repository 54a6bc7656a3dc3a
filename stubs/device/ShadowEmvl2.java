/*
 * Stand-in for libposemvl2, the terminal's EMV L2 kernel: a Robolectric shadow of ralrorel.Emvl2
 * that skips the library load and answers its natives plainly. It keeps what it is given (package
 * name, parameters, TLVs by tag, AID and CAPK lists, revoked issuer keys) and hands it back on the
 * matching get; a missing tag or index answers -1. DES and SHA-1 come from the JDK. There is no
 * card behind it: the transaction steps answer 0, or the code a test sets for the next call.
 */
package device;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.EmvAidList;
import ralrorel.EmvCapkList;
import ralrorel.EmvLibParam;
import ralrorel.EmvTermParam;
import ralrorel.Emvl2;

@Implements(value = Emvl2.class, isInAndroidSdk = false)
public class ShadowEmvl2 {
	private static final String VERSION = "EMVL2 stand-in 1.0";

	private static byte[] packageName;
	private static int language;
	private static byte transType;
	private static Map<Short, byte[]> tlvs = new HashMap<>();
	private static List<EmvAidList> aids = new ArrayList<>();
	private static List<EmvCapkList> capks = new ArrayList<>();
	private static List<byte[]> revokedKeys = new ArrayList<>();
	private static Map<Integer, Integer> ioValues = new HashMap<>();
	private static int selectedAid;
	private static int nextResult;

	public static byte[] getPackageName() {
		return packageName;
	}

	public static void failNextCall(int code) {
		nextResult = code;
	}

	@Resetter
	public static void reset() {
		packageName = null;
		clearParameters();
		tlvs = new HashMap<>();
		ioValues = new HashMap<>();
		selectedAid = 0;
		nextResult = 0;
	}

	private static void clearParameters() {
		language = 0;
		transType = 0;
		aids = new ArrayList<>();
		capks = new ArrayList<>();
		revokedKeys = new ArrayList<>();
	}

	/**
	 * Robolectric runs this empty body in place of Emvl2's whole static initializer, so under test
	 * nothing in that initializer runs, not only the library load.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The answer of a transaction step: 0, or the code a test set. */
	private static int result() {
		int code = nextResult;
		nextResult = 0;
		return code;
	}

	private static byte[] aid(EmvAidList aid) {
		return Arrays.copyOf(aid.AID, aid.AidLen);
	}

	private static int find(byte[] aid) {
		for (int i = 0; i < aids.size(); i++)
			if (Arrays.equals(aid(aids.get(i)), aid))
				return i;
		return -1;
	}

	private static void copy(EmvAidList from, EmvAidList to) {
		to.AID = from.AID.clone();
		to.AidLen = from.AidLen;
		to.SelFlag = from.SelFlag;
	}

	private static int findCapk(byte keyID, byte[] rid) {
		for (int i = 0; i < capks.size(); i++)
			if (capks.get(i).KeyID == keyID && Arrays.equals(capks.get(i).RID, Arrays.copyOf(rid, 5)))
				return i;
		return -1;
	}

	/** A revoked key: RID (5 bytes), CA key index, certificate serial number (3 bytes). */
	private static byte[] revokedKey(byte[] rid, byte capki, byte[] certSerial) {
		byte[] key = Arrays.copyOf(rid, 9);
		key[5] = capki;
		System.arraycopy(certSerial, 0, key, 6, 3);
		return key;
	}

	private static int indexOfRevoked(byte[] key) {
		for (int i = 0; i < revokedKeys.size(); i++)
			if (Arrays.equals(revokedKeys.get(i), key))
				return i;
		return -1;
	}

	@Implementation
	protected int _emv_init() {
		return result();
	}

	@Implementation
	protected int _emv_getver(byte[] version) {
		byte[] text = VERSION.getBytes();
		int length = Math.min(text.length, version.length);
		System.arraycopy(text, 0, version, 0, length);
		return length;
	}

	@Implementation
	protected void _emv_setpacketname(byte[] buffer) {
		packageName = buffer.clone();
	}

	@Implementation
	protected void _emv_FirstRunInit() {
		clearParameters();
	}

	@Implementation
	protected int _emv_getlibparam(EmvLibParam libParam) {
		libParam.Language = language;
		return 0;
	}

	@Implementation
	protected int _emv_setlibparam(EmvLibParam libparam) {
		language = libparam.Language;
		return 0;
	}

	@Implementation
	protected int _emv_settermparam(EmvTermParam termParam) {
		transType = termParam.TransType;
		return 0;
	}

	@Implementation
	protected int _emv_gettermparam(EmvTermParam termParam) {
		termParam.TransType = transType;
		return 0;
	}

	@Implementation
	protected int _emv_settlv(short tag, byte[] dataIn, int dataLen) {
		tlvs.put(tag, Arrays.copyOf(dataIn, dataLen));
		return 0;
	}

	@Implementation
	protected int _emv_gettlv(short tag, byte[] dataOut, int[] dataLen) {
		byte[] value = tlvs.get(tag);
		if (value == null)
			return -1;
		System.arraycopy(value, 0, dataOut, 0, value.length);
		dataLen[0] = value.length;
		return 0;
	}

	/** A log item is read like a TLV: its length, or -1 when the tag is missing. */
	@Implementation
	protected int _emv_getlogitem(int tag, byte[] tagData) {
		int[] length = {-1};
		_emv_gettlv((short) tag, tagData, length);
		return length[0];
	}

	@Implementation
	protected int _emv_addaidlist(EmvAidList aidList) {
		int index = find(aid(aidList));
		if (index < 0 && aids.size() == Emvl2.MAX_AID_NUM)
			return -1;
		EmvAidList kept = new EmvAidList();
		copy(aidList, kept);
		if (index < 0)
			aids.add(kept);
		else
			aids.set(index, kept);
		return 0;
	}

	@Implementation
	protected int _emv_getaidlist(int index, EmvAidList aidList) {
		if (index < 0 || index >= aids.size())
			return -1;
		copy(aids.get(index), aidList);
		return 0;
	}

	@Implementation
	protected int _emv_setselectedaidindex(byte index) {
		selectedAid = index;
		return 0;
	}

	@Implementation
	protected int _emv_getselectedaid(EmvAidList aidList) {
		return _emv_getaidlist(selectedAid, aidList);
	}

	@Implementation
	protected int _emv_delaidlist(byte[] aid, int aidLen) {
		int index = find(Arrays.copyOf(aid, aidLen));
		if (index < 0)
			return -1;
		aids.remove(index);
		return 0;
	}

	/** aidNumber[0] is the count; aidList holds each AID as its length then its bytes. */
	@Implementation
	protected int _emv_getcandidateaidlist(byte[] aidNumber, byte[] aidList) {
		int offset = 0;
		for (EmvAidList candidate : aids) {
			aidList[offset] = (byte) candidate.AidLen;
			System.arraycopy(candidate.AID, 0, aidList, offset + 1, candidate.AidLen);
			offset += 1 + candidate.AidLen;
		}
		aidNumber[0] = (byte) aids.size();
		return 0;
	}

	@Implementation
	protected int _emv_EmvDeleteAllAidList() {
		aids.clear();
		return 0;
	}

	@Implementation
	protected int _emv_addcapklist(EmvCapkList capkList) {
		int index = findCapk(capkList.KeyID, capkList.RID);
		if (index < 0 && capks.size() == Emvl2.MAX_CAPK_NUM)
			return -1;
		EmvCapkList kept = new EmvCapkList();
		kept.RID = capkList.RID.clone();
		kept.KeyID = capkList.KeyID;
		if (index < 0)
			capks.add(kept);
		else
			capks.set(index, kept);
		return 0;
	}

	@Implementation
	protected int _emv_getcapklist(int index, EmvCapkList capkList) {
		if (index < 0 || index >= capks.size())
			return -1;
		capkList.RID = capks.get(index).RID.clone();
		capkList.KeyID = capks.get(index).KeyID;
		return 0;
	}

	@Implementation
	protected int _emv_delcapklist(int keyID, byte[] rid) {
		int index = findCapk((byte) keyID, rid);
		if (index < 0)
			return -1;
		capks.remove(index);
		return 0;
	}

	@Implementation
	protected int _emv_checkcapklist(byte[] keyID, byte[] rid) {
		return findCapk(keyID[0], rid) < 0 ? -1 : 0;
	}

	@Implementation
	protected int _emv_EmvDeleteAllCapkList() {
		capks.clear();
		return 0;
	}

	@Implementation
	protected byte _emv_AddIPKRevoke(byte[] arrayRid, byte capki, byte[] arrayCertSerial) {
		byte[] key = revokedKey(arrayRid, capki, arrayCertSerial);
		if (indexOfRevoked(key) < 0) {
			if (revokedKeys.size() == Emvl2.MAX_CAPKREVOKE_NUM)
				return -1;
			revokedKeys.add(key);
		}
		return 0;
	}

	@Implementation
	protected byte _emv_DelIPKRevoke(byte[] arrayRid, byte capki, byte[] arrayCertSerial) {
		int index = indexOfRevoked(revokedKey(arrayRid, capki, arrayCertSerial));
		if (index < 0)
			return -1;
		revokedKeys.remove(index);
		return 0;
	}

	@Implementation
	protected byte _emv_GetPKRevoke(int index, byte[] arrayRid, byte[] arrayCapkIndex, byte[] arrayCertSerial) {
		if (index < 0 || index >= revokedKeys.size())
			return -1;
		byte[] key = revokedKeys.get(index);
		System.arraycopy(key, 0, arrayRid, 0, 5);
		arrayCapkIndex[0] = key[5];
		System.arraycopy(key, 6, arrayCertSerial, 0, 3);
		return 0;
	}

	@Implementation
	protected int _emv_ClearIPKRevoke() {
		revokedKeys.clear();
		return 0;
	}

	/** A name with the 0x80 bit reads the value that the same name without it set. */
	@Implementation
	protected void _emv_IoCtrl(char ioname, int[] arrayIOValue) {
		if ((ioname & 0x80) == 0)
			ioValues.put((int) ioname, arrayIOValue[0]);
		else
			arrayIOValue[0] = ioValues.getOrDefault(ioname & 0x7f, 0);
	}

	/** Mode 1 encrypts, 0 decrypts, in ECB: DES with an 8-byte key, triple DES with 16 or 24. */
	@Implementation
	protected void _emv_Des(byte[] input, byte[] output, byte[] deskey, int mode) {
		byte[] key = deskey.length == 16 ? Arrays.copyOf(deskey, 24) : deskey;
		if (deskey.length == 16)
			System.arraycopy(deskey, 0, key, 16, 8);
		String algorithm = key.length == 8 ? "DES" : "DESede";
		try {
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
			cipher.doFinal(input, 0, input.length, output);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected void _emv_Hash(byte[] dataIn, int dataInLen, byte[] dataOut) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(dataIn, 0, dataInLen);
			System.arraycopy(sha1.digest(), 0, dataOut, 0, 20);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected void _emv_InitTLVData() {
		tlvs.clear();
	}

	@Implementation
	protected void _emv_InitTLVDataForMagCard() {
		tlvs.clear();
	}

	@Implementation
	protected void _emv_DelAllParaFiles() {
		clearParameters();
	}

	@Implementation
	protected int _emv_InputAmount() {
		return result();
	}

	@Implementation
	protected int _emv_CheckEccTransFlag() {
		return result();
	}

	@Implementation
	protected int _emv_appselfortouchcard(int slot, long transNo) {
		return result();
	}

	@Implementation
	protected int _emv_qpbocpretransafterselected() {
		return result();
	}

	@Implementation
	protected int _emv_getscriptresult(byte[] result) {
		return result();
	}

	@Implementation
	protected int _emv_appsel(int slot, long transNo) {
		return result();
	}

	@Implementation
	protected int _emv_appselforlog(int slot) {
		return result();
	}

	@Implementation
	protected int _emv_readlogrecord(int recordNo) {
		return result();
	}

	@Implementation
	protected int _emv_readappdata() {
		return result();
	}

	@Implementation
	protected int _emv_cardauth() {
		return result();
	}

	@Implementation
	protected int _emv_proctrans() {
		return result();
	}

	@Implementation
	protected int _emv_eccproctrans() {
		return result();
	}

	@Implementation
	protected int _emv_qpbocpretrans() {
		return result();
	}

	/** cid[0] is the cryptogram asked for: ARQC online, TC offline. */
	@Implementation
	protected int _emv_qpbocproctrans(byte[] cid, int online) {
		cid[0] = online != 0 ? Emvl2.AC_ARQC : Emvl2.AC_TC;
		return result();
	}
}
