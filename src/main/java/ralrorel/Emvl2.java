/*
 * A Java front end for a native EMV card-payment kernel, loaded from a fixed system library path
 * and reached through one shared instance. Each public method passes its arguments straight to a
 * matching private native method and returns that result unchanged. Terminal parameters, AID and
 * CAPK lists, revocation entries, TLV data and the transaction log are all held on the native
 * side, so this class keeps no Java state. The Java side checks no call order; any order the
 * kernel needs must be kept by the caller.
 */
package ralrorel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class Emvl2 {
	static {
		// System.load takes an absolute path, so no library search applies; if the file is missing
		// or fails to link, the UnsatisfiedLinkError escapes class initialization and every later
		// use of the class fails as well.
		System.load("/system/lib/libposemvl2.so");
	}

	public final static int EMV_CORE = 0x00;

	public final static int PBOC_CORE = 0x01;

	public final static int QPBOC_CORE = 0x02;

	public static final byte TAC_DENIAL = 1;

	public static final byte TAC_ONLINE = 2;

	public static final byte TAC_DEFAULT = 3;

	public static final int MAX_AID_ITEMS = 16;

	public static final int ENGLISH = 0;

	public static final int CHINESE = 1;

	public final static byte AC_AAC = 0x00;

	public final static byte AC_TC = 0x01;

	public final static byte AC_ARQC = 0x02;

	/**
	 * The TYPE_ values are single-bit flags from 0x01 up to 0x80, so several can be ORed into one
	 * byte, e.g. TYPE_GOODS | TYPE_CASHBACK gives 0x0A.
	 */
	public final static byte TYPE_CASH = 0x01;

	public final static byte TYPE_GOODS = 0x02;

	public final static byte TYPE_SERVICE = 0x04;

	public final static byte TYPE_CASHBACK = 0x08;

	public final static byte TYPE_INQUIRY = 0x10;

	public final static byte TYPE_PAYMENT = 0x20;

	public final static byte TYPE_ADMINISTRATIVE = 0x40;

	/**
	 * The cast is required because 0x80 (128) is outside the byte range; it stores -128, which has
	 * the same bit pattern.
	 */
	public final static byte TYPE_TRANSFER = (byte) 0x80;

	public final static int MAX_AID_NUM = 32;

	public final static int MAX_CAPK_NUM = 64;

	public final static int MAX_CAPKREVOKE_NUM = 96;

	public final static byte PART_MATCH = 0x00;

	public final static byte FULL_MATCH = 0x01;

	/**
	 * The get value is the set value with bit 0x80 added (0x01 becomes 0x81), and both are typed
	 * char to match the ioname parameter of emvIoCtrl.
	 */
	public final static char EMV_SET_PRINTRECEIPTFLG = 0x01;

	public final static char EMV_GET_PRINTRECEIPTFLG = 0x81;

	// emvl2 is singleton
	private static class Emvl2Holder {
		/**
		 * The JVM initializes this holder class only once, on the first getInstance call, so
		 * concurrent first callers still receive the same instance.
		 */
		private static Emvl2 emvl2 = new Emvl2();
	}

	public static Emvl2 getInstance() {
		return Emvl2Holder.emvl2;
	}

	private Emvl2() {
		// Prevent from being instantiated
	}

	public int emvInit() {
		// In every wrapper written this way, the -1 start value is overwritten on the next line,
		// so callers always get the native return code.
		int ret = -1;
		ret = _emv_init();
		return ret;
	}

	public int getVer(byte[] Version) {
		int nLen = -1;
		nLen = _emv_getver(Version);
		return nLen;
	}

	public void clearTransLog() {
		_emv_cleartranslog();
	}

	public int getLibParam(EmvLibParam emvLibParam) {
		int ret = -1;
		ret = _emv_getlibparam(emvLibParam);
		return ret;
	}

	public int setLibParam(EmvLibParam emvLibParam) {
		int ret = -1;
		ret = _emv_setlibparam(emvLibParam);
		return ret;
	}

	public int setTermParam(EmvTermParam emvTermParam) {
		int ret = -1;
		ret = _emv_settermparam(emvTermParam);
		return ret;
	}

	public int getTermParam(EmvTermParam emvTermParam) {
		int ret = -1;
		ret = _emv_gettermparam(emvTermParam);
		return ret;

	}

	/**
	 * dataLen is an int array so the native side can write a length back into it, which a plain
	 * int argument could not do; dataOut must be allocated by the caller.
	 */
	public int getTLV(short tag, byte[] dataOut, int[] dataLen) {
		int ret = -1;
		ret = _emv_gettlv(tag, dataOut, dataLen);
		return ret;

	}

	public int setTLV(short tag, byte[] dataIn, int dataLen) {
		int ret = -1;
		ret = _emv_settlv(tag, dataIn, dataLen);
		return ret;
	}

	public int getScriptResult(byte[] result) {
		int ret = -1;
		ret = _emv_getscriptresult(result);
		return ret;
	}

	public int addAidList(EmvAidList emvAidList) {
		int ret = -1;
		ret = _emv_addaidlist(emvAidList);
		return ret;
	}

	public int getAidList(int index, EmvAidList emvAidList) {
		int ret = -1;
		ret = _emv_getaidlist(index, emvAidList);
		return ret;
	}

	public int getSelectedAid(EmvAidList emvAidList) {
		int ret = -1;
		ret = _emv_getselectedaid(emvAidList);
		return ret;
	}

	public int delAidList(byte[] AID, int aidLen) {
		int ret = -1;
		ret = _emv_delaidlist(AID, aidLen);
		return ret;
	}

	/**
	 * Both arrays are caller-allocated buffers that the native side fills: one receives the number
	 * of candidates and the other receives the list.
	 */
	public int getCandidateAidList(byte[] aidNumber, byte[] aidList) {
		int ret = -1;
		ret = _emv_getcandidateaidlist(aidNumber, aidList);
		return ret;
	}

	public int delCapkList(int keyID, byte[] RID) {
		int ret = -1;
		ret = _emv_delcapklist(keyID, RID);
		return ret;
	}

	public int checkCapkList(byte[] KeyID, byte[] RID) {
		int ret = -1;
		ret = _emv_checkcapklist(KeyID, RID);
		return ret;
	}

	public int appSel(int slot, long nTransNo)// 应用选择
	{
		int ret = -1;
		ret = _emv_appsel(slot, nTransNo);
		return ret;
	}

	public int appSelForLog(int slot)// 为交易日志所作的选择
	{
		int ret = -1;
		ret = _emv_appselforlog(slot);
		return ret;

	}

	public int getLogItem(int tag, byte[] tagData) {
		int ret = -1;
		ret = _emv_getlogitem(tag, tagData);
		return ret;
	}

	public int readAppData() {
		int ret = -1;
		ret = _emv_readappdata();
		return ret;
	}

	public int cardAuth() {
		int ret = -1;
		ret = _emv_cardauth();
		return ret;
	}

	public int procTrans() {
		int ret = -1;
		ret = _emv_proctrans();
		return ret;
	}

	public int eccProcTrans() {
		int ret = -1;
		ret = _emv_eccproctrans();
		return ret;
	}

	public int qPbocPreTrans() {
		int ret = -1;
		ret = _emv_qpbocpretrans();
		return ret;

	}

	public int qPbocPreTransAfterSelected() {
		int ret = -1;
		ret = _emv_qpbocpretransafterselected();
		return ret;
	}

	public int qPbocProcTrans(byte[] cid, int online) {
		int ret = -1;
		ret = _emv_qpbocproctrans(cid, online);
		return ret;
	}

	public int addCapkList(EmvCapkList emvCapkList) {
		int ret = -1;
		ret = _emv_addcapklist(emvCapkList);
		return ret;
	}

	public int getCapkList(int index, EmvCapkList emvCapkList) {
		int ret = -1;
		ret = _emv_getcapklist(index, emvCapkList);
		return ret;
	}

	public int readLogRecord(int recordNo) {
		int ret = -1;
		ret = _emv_readlogrecord(recordNo);
		return ret;
	}

	public void clearBackIPKey() {
		_emv_clearbackipkey();
	}

	public int setSelectedAidIndex(byte index) {
		int ret = -1;
		ret = _emv_setselectedaidindex(index);
		return ret;
	}

	public int appSelForTouchcard(int slot, long nTransNo)// 应用选择(非接)
	{
		int ret = -1;
		ret = _emv_appselfortouchcard(slot, nTransNo);
		return ret;
	}

	/**
	 * No result is returned here; any output must come back through arrayIOValue, which the native
	 * side can write into.
	 */
	public void emvIoCtrl(char ioname, int[] arrayIOValue) {
		_emv_IoCtrl(ioname, arrayIOValue);
	}

	// des
	public void emvDes(byte[] input, byte[] output, byte[] deskey, int mode) {
		_emv_Des(input, output, deskey, mode);
	}

	// hash
	public void emvHash(byte[] DataIn, int DataInLen, byte[] DataOut) {
		_emv_Hash(DataIn, DataInLen, DataOut);
	}

	// 初始化,参数
	public void emvFirstRunInit() {
		_emv_FirstRunInit();
	}

	public void emvDelAllParaFiles() {
		_emv_DelAllParaFiles();
	}

	// 清空黑名单
	public int emvClearIPKRevoke() {
		int nRet = 0;
		nRet = _emv_ClearIPKRevoke();
		return nRet;
	}

	// 添加黑名单
	public byte emvAddIPKRevoke(byte[] ArrayRid, byte capki,
			byte[] ArrayCertSerial) {
		// The revocation-list wrappers return a byte from native code, unlike most other wrappers,
		// which return an int.
		byte bRet;
		bRet = _emv_AddIPKRevoke(ArrayRid, capki, ArrayCertSerial);
		return bRet;
	}

	// 删除黑名单
	public byte emvDelIPKRevoke(byte[] ArrayRid, byte capki,
			byte[] ArrayCertSerial) {
		byte bRet;
		bRet = _emv_DelIPKRevoke(ArrayRid, capki, ArrayCertSerial);
		return bRet;
	}

	// 获得第Index条黑名单
	public byte emvGetPKRevoke(int Index, byte[] ArrayRid,
			byte[] ArrayCapkIndex, byte[] ArrayCertSerial) {
		byte bRet;
		bRet = _emv_GetPKRevoke(Index, ArrayRid, ArrayCapkIndex, ArrayCertSerial);
		return bRet;
	}

	public void emvInitTLVDataForMagCard() {
		_emv_InitTLVDataForMagCard();
	}

	// 初始化TLV
	public void emvInitTLVData() {
		_emv_InitTLVData();
	}

	// 输入金额
	public int emvInputAmount() {
		return _emv_InputAmount();
	}

	// 初始化交易日志
	public void emvInitTransLog(int ClearFlag) {
		_emv_InitTransLog(ClearFlag);
	}

	// 检查电子现金交易标志
	public int emvCheckEccTransFlag() {
		return _emv_CheckEccTransFlag();
	}

	// 得到电子现金余额
	public void emvGetEccBalance() {
		_emv_GetEccBalance();
	}

	public int emvEmvDeleteAllAidList() {
		return _emv_EmvDeleteAllAidList();// 删除全部AID
	}

	public int emvEmvDeleteAllCapkList() {
		return _emv_EmvDeleteAllCapkList();// 删除全部公钥
	}

	/**
	 * The name passed down ends in a NUL character, because getPackageName appends it; if the
	 * lookup fails, an empty byte array with no terminator is passed instead. The bytes use the
	 * platform default charset.
	 */
	public void appInit(Context context) {
		String packageName = "";
		packageName = getPackageName(context);
		_emv_setpacketname(packageName.getBytes());
	}

	private String getPackageName(Context context) {
		String packageName = "";
		PackageManager pm = null;
		PackageInfo pi = null;
		try {
			pm = context.getPackageManager();

			// Flag 0 requests only the basic PackageInfo, since only packageName is read from it.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			// null-terminated for the native side
			packageName = pi.packageName + "\0";

		} catch (PackageManager.NameNotFoundException e) {

			// The failure is only printed, and the initial empty string is returned to appInit.
			e.printStackTrace();

		}
		return packageName;
	}

	/**
	 * These private natives are the only route into the library; their names and signatures must
	 * match the symbols it exports.
	 */
	private native int _emv_init();

	private native int _emv_getver(byte[] Version);

	private native void _emv_cleartranslog();

	private native int _emv_getlibparam(EmvLibParam libParam);// 获得库参数

	private native int _emv_setlibparam(EmvLibParam libparam);

	private native int _emv_settermparam(EmvTermParam termParam);

	private native int _emv_gettermparam(EmvTermParam termParam);

	private native int _emv_gettlv(short tag, byte[] dataOut, int[] dataLen);

	private native int _emv_settlv(short tag, byte[] dataIn, int dataLen);

	private native int _emv_getscriptresult(byte[] result);

	private native int _emv_addaidlist(EmvAidList aidList);

	private native int _emv_getaidlist(int index, EmvAidList aidList);

	private native int _emv_getselectedaid(EmvAidList aidList);// 当前已经选择上的终端AID（L1）

	private native int _emv_delaidlist(byte[] aid, int aidLen);

	private native int _emv_getcandidateaidlist(byte[] aidNumber,
			byte[] aidList);

	private native int _emv_delcapklist(int keyID, byte[] rid);

	private native int _emv_checkcapklist(byte[] keyID, byte[] rid);

	private native int _emv_appsel(int slot, long transNo);

	private native int _emv_appselforlog(int slot);

	private native int _emv_getlogitem(int tag, byte[] tagData);

	private native int _emv_readappdata();

	private native int _emv_cardauth();

	private native int _emv_proctrans();

	private native int _emv_eccproctrans();

	private native int _emv_qpbocpretrans();

	private native int _emv_qpbocpretransafterselected();

	private native int _emv_qpbocproctrans(byte[] cid, int online);

	private native int _emv_addcapklist(EmvCapkList capkList);

	private native int _emv_getcapklist(int index, EmvCapkList capkList);

	private native int _emv_addipkrevoke(byte[] rid, byte capki,
			byte[] certSerial);

	private native int _emv_readlogrecord(int recordNo);

	private native void _emv_clearbackipkey();

	private native int _emv_setselectedaidindex(byte index);

	private native void _emv_setpacketname(byte[] buffer);

	private native void _emv_IoCtrl(char ioname, int[] arrayIOValue);

	private native void _emv_Des(byte[] input, byte[] output, byte[] deskey,
			int mode);

	private native void _emv_Hash(byte[] DataIn, int DataInLen, byte[] DataOut);

	private native void _emv_FirstRunInit();

	private native void _emv_DelAllParaFiles();

	private native int _emv_ClearIPKRevoke();

	private native byte _emv_AddIPKRevoke(byte[] ArrayRid, byte capki,
			byte[] ArrayCertSerial);

	private native byte _emv_DelIPKRevoke(byte[] ArrayRid, byte capki,
			byte[] ArrayCertSerial);

	private native byte _emv_GetPKRevoke(int Index, byte[] ArrayRid,
			byte[] ArrayCapkIndex, byte[] ArrayCertSerial);

	private native void _emv_InitTLVDataForMagCard();

	private native void _emv_InitTLVData();

	private native int _emv_InputAmount();

	private native void _emv_InitTransLog(int ClearFlag);

	private native int _emv_CheckEccTransFlag();

	private native void _emv_GetEccBalance();

	private native int _emv_EmvDeleteAllAidList();

	private native int _emv_EmvDeleteAllCapkList();

	private native void _emv_SetReadCardType(byte bReadType);

	private native int _emv_appselfortouchcard(int slot, long transNo);

	public void emvSetReadCardType(byte bReadType) {
		_emv_SetReadCardType(bReadType);
	}

}
