/*
 * Exercises the Emvl2 EMV kernel binding against ShadowEmvl2. One test covers setup and
 * parameters, one the AID, CAPK and revoked-key lists, one tag values and transaction steps, and
 * one the DES and hash helpers. The kernel comes from Emvl2.getInstance, and parameters and lists
 * are set and then read back through out-arguments. Return codes are checked directly: 0 for
 * success and -1 for a missing entry.
 */
package ralrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.ShadowEmvl2;
import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Emvl2Test {
	/**
	 * Five-byte RID shared by the CAPK and revoked-key checks, so each lookup uses the same key as
	 * the add.
	 */
	private static final byte[] RID = {(byte) 0xA0, 0x00, 0x00, 0x03, 0x33};
	private final Emvl2 emv = Emvl2.getInstance();

	/**
	 * Builds an 8-byte partial-match AID whose last byte is the only difference, so aid(1) and
	 * aid(2) are distinct entries with a common prefix.
	 */
	private static EmvAidList aid(int last) {
		EmvAidList aid = new EmvAidList();
		aid.AID = new byte[] {(byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, (byte) last};
		aid.AidLen = 8;
		aid.SelFlag = Emvl2.PART_MATCH;
		return aid;
	}

	@Test
	public void setUpHandsKernelPackageNameAndParameters() {
		assertEquals(0, emv.emvInit());
		emv.appInit(RuntimeEnvironment.getApplication());
		String name = RuntimeEnvironment.getApplication().getPackageName();
		// The shadow records the package name with a NUL terminator, so the expected bytes are the
		// name plus "\0".
		assertArrayEquals((name + "\0").getBytes(), ShadowEmvl2.getPackageName());
		byte[] version = new byte[64];
		int length = emv.getVer(version);
		// The version is written as a NUL-terminated string. The returned length counts the bytes
		// before the terminator, so the last counted byte is non-zero and the byte at length is
		// zero, which needs length below 64.
		assertTrue(length > 0 && version[length - 1] != 0 && version[length] == 0);

		emv.emvFirstRunInit();
		EmvLibParam lib = new EmvLibParam();
		lib.Language = Emvl2.CHINESE;
		assertEquals(0, emv.setLibParam(lib));
		EmvLibParam libBack = new EmvLibParam();
		assertEquals(0, emv.getLibParam(libBack));
		assertEquals(Emvl2.CHINESE, libBack.Language);
		EmvTermParam term = new EmvTermParam();
		term.TransType = Emvl2.TYPE_GOODS | Emvl2.TYPE_CASHBACK;
		assertEquals(0, emv.setTermParam(term));
		EmvTermParam termBack = new EmvTermParam();
		assertEquals(0, emv.getTermParam(termBack));
		// The kernel reports the two OR-ed flags as 0x0A, so TYPE_GOODS | TYPE_CASHBACK must equal
		// 0x0A.
		assertEquals(0x0A, termBack.TransType);
	}

	@Test
	public void aidCapkAndRevokedKeyLists() {
		emv.addAidList(aid(1));
		emv.addAidList(aid(2));
		EmvAidList back = new EmvAidList();
		// Position 1 holds the second AID added; once that AID is deleted, position 1 is empty and
		// gives -1.
		assertEquals(0, emv.getAidList(1, back));
		assertArrayEquals(aid(2).AID, Arrays.copyOf(back.AID, back.AidLen));
		assertEquals(0, emv.delAidList(aid(2).AID, 8));
		assertEquals(-1, emv.getAidList(1, back));
		byte[] number = new byte[1];
		// One AID remains, and the candidate count is written to number[0].
		assertEquals(0, emv.getCandidateAidList(number, new byte[64]));
		assertEquals(1, number[0]);
		assertEquals(0, emv.emvEmvDeleteAllAidList());
		// After every AID is deleted, asking for the selected AID fails with -1.
		assertEquals(-1, emv.getSelectedAid(back));

		EmvCapkList capk = new EmvCapkList();
		capk.RID = RID;
		capk.KeyID = 0x08;
		assertEquals(0, emv.addCapkList(capk));
		EmvCapkList capkBack = new EmvCapkList();
		assertEquals(0, emv.getCapkList(0, capkBack));
		assertArrayEquals(RID, capkBack.RID);
		// The key index is passed as a one-byte array before the RID; the check gives 0 while the
		// key is listed and -1 after delCapkList.
		assertEquals(0, emv.checkCapkList(new byte[] {0x08}, RID));
		assertEquals(0, emv.delCapkList(0x08, RID));
		assertEquals(-1, emv.checkCapkList(new byte[] {0x08}, RID));

		byte[] serial = {0x00, 0x10, 0x01};
		assertEquals(0, emv.emvAddIPKRevoke(RID, (byte) 0x08, serial));
		byte[] ridBack = new byte[5], index = new byte[1], serialBack = new byte[3];
		// Entries are read by position. Once the only entry is deleted, position 0 gives -1, and a
		// second delete of the same entry also gives -1.
		assertEquals(0, emv.emvGetPKRevoke(0, ridBack, index, serialBack));
		assertArrayEquals(serial, serialBack);
		assertEquals(0, emv.emvDelIPKRevoke(RID, (byte) 0x08, serial));
		assertEquals(-1, emv.emvGetPKRevoke(0, ridBack, index, serialBack));
		assertEquals(-1, emv.emvDelIPKRevoke(RID, (byte) 0x08, serial));
	}

	@Test
	public void transactionTlvsAndSteps() {
		// Tag 9F02 exceeds Short.MAX_VALUE, so the cast keeps its 16 bits as a negative short.
		short amount = (short) 0x9F02;
		byte[] value = {0x00, 0x00, 0x00, 0x00, 0x10, 0x00};
		assertEquals(0, emv.setTLV(amount, value, 6));
		byte[] out = new byte[16];
		int[] length = new int[1];
		assertEquals(0, emv.getTLV(amount, out, length));
		assertArrayEquals(value, Arrays.copyOf(out, length[0]));
		// A tag never set gives -1 and leaves the lookup failing.
		assertEquals(-1, emv.getTLV((short) 0x9F03, out, length));

		assertEquals(0, emv.appSel(0, 1));
		// The queued failure makes procTrans return -8 exactly, so kernel codes reach the caller
		// unchanged.
		ShadowEmvl2.failNextCall(-8);
		assertEquals(-8, emv.procTrans());
		byte[] cid = new byte[1];
		assertEquals(0, emv.qPbocProcTrans(cid, 1));
		// The cryptogram type is written into cid[0].
		assertEquals(Emvl2.AC_ARQC, cid[0]);
		int[] flag = {1};
		// The flag travels through a one-element int array in both directions.
		emv.emvIoCtrl(Emvl2.EMV_SET_PRINTRECEIPTFLG, flag);
		int[] flagBack = new int[1];
		emv.emvIoCtrl(Emvl2.EMV_GET_PRINTRECEIPTFLG, flagBack);
		assertEquals(1, flagBack[0]);
		// Here the tag is passed as an int, and the result is the 6-byte length of the value set
		// at the start of this test.
		assertEquals(6, emv.getLogItem(0x9F02, out));
	}

	@Test
	public void desRoundTripAndSha1() {
		byte[] key = "0123456789ABCDEF".getBytes();
		byte[] input = "8 bytes!".getBytes();
		byte[] cipher = new byte[8], plain = new byte[8];
		// Mode 1 and mode 0 must be inverses: an 8-byte block, one DES block, is ciphered and then
		// restored under the same 16-byte key.
		emv.emvDes(input, cipher, key, 1);
		emv.emvDes(cipher, plain, key, 0);
		assertArrayEquals(input, plain);
		byte[] hash = new byte[20];
		emv.emvHash("abc".getBytes(), 3, hash);
		// %040x zero-pads the digest to 40 hex digits, so leading zero nibbles of the 20 bytes are
		// kept.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", String.format("%040x", new BigInteger(1, hash)));
	}
}
