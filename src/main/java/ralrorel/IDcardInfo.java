/*
 * Holds the fields of one ID card as filled by the native reader, and turns the raw values into
 * display form. processIDcardInfo formats dates and maps numeric gender and ethnic-group codes to
 * Chinese text, changing the fields in place. The photo bytes in pic_data can be returned as a 32
 * by 32 grid, or passed through Id2.Wlt2Bmp into mBmp and decoded as a Bitmap.
 */
package ralrorel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.chinatelecom.jni.Id2;

import java.io.IOException;

public class IDcardInfo {
    private final String TAG = "ID_reader_MainActivity";

    /**
     * 1024 bytes is exactly ID_IMAGE_WIDTH times ID_IMAGE_HEIGHT (32 by 32), which getImageBytes
     * depends on.
     */
    public byte[] pic_data = new byte[1024];
    public String  Name;
    public String  Gender;
    public String  Folk;
    public String  BirthDay;
    public String  Code;
    public String  Address;
    public String  Agency;
    public String  ExpireStart;
    public String  ExpireEnd;
    public String  mValidate = null;
    /**
     * This buffer is reused on every getImage call, and all 38862 bytes are decoded each time.
     */
    public byte[] mBmp=new byte[38862];
    public byte[] text_data = null;
    
	/**
	 * Index i holds code i for codes 1 to 56, e.g. code 1 gives 汉 and code 56 gives 基诺.
	 */
	private String Nation[] ={
        "未知","汉","蒙古","回","藏","维吾尔","苗","彝","壮","布依","朝鲜","满","侗","瑶","白","土家","哈尼","哈萨克","傣","黎",
        "傈僳","佤","畲","高山","拉祜","水","东乡","纳西","景颇","柯尔克孜","土","达斡尔","仫佬","羌","布朗","撒拉","毛难","仡佬",
        "锡伯","阿昌","普米","塔吉克","怒","乌孜别克","俄罗斯","鄂温克","德昂","保安","裕固","京","塔塔尔","独龙","鄂伦春","赫哲",
        "门巴","珞巴","基诺","未知"
    };
    /**
     * Codes 94 to 98 map to indices 0 to 4 here, e.g. 94 gives 芒人 and 98 gives 入籍.
     */
    private String Nation1[] ={"芒人","摩梭人","革家人", "穿青人","入籍","其他","外国血统"};
    private static final int ID_IMAGE_WIDTH = 32;
    private static final int ID_IMAGE_HEIGHT = 32;

    /**
     * Package-private, so only ralrorel classes create it.
     */
    IDcardInfo() {
    }

    /**
     * Runs in place and returns early at several points, so it should run once per read; a second
     * run would find Gender already converted to text, fail to parse it and stop.
     */
    public void processIDcardInfo(){
    	// With BirthDay null, nothing at all is converted; "19900115" becomes "1990.01.15".
    	if(BirthDay==null) return;
    	if(BirthDay.length()>=8)
    		BirthDay = BirthDay.substring(0, 4)+"."+BirthDay.substring(4, 6)+"."+BirthDay.substring(6, 8);
    	if(ExpireStart==null) return;
    	// Start "20100101" and end "20200101" give mValidate "2010.01.01~2020.01.01".
    	if(ExpireStart.length()>=8&&ExpireEnd.length()>=8)
    		mValidate = ExpireStart.substring(0, 4)+"."+ExpireStart.substring(4, 6)+"."+ExpireStart.substring(6, 8)+"~"
    				+ExpireEnd.substring(0, 4)+"."+ExpireEnd.substring(4, 6)+"."+ExpireEnd.substring(6, 8);

    	int gendertype = 0;
    	try {
    		// A non-numeric Gender ends the method here, so Folk keeps its raw code.
    		gendertype = Integer.parseInt(Gender);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
		switch (gendertype)
		{
			case 1:
				Gender = "男";
				break;
			case 2:
				Gender = "女";
				break;
			default:
				Gender = "未知";
				break;
		}
    	// Codes outside 1 to 56 and 94 to 98 leave Folk as its numeric string.
    	int folkCode = Integer.parseInt(Folk);
		switch (folkCode) {
		case 94:
		case 95:
		case 96:
		case 97:
		case 98:
			Folk = Nation1[folkCode-94];
			break;
		default:
			if(folkCode<=56&&folkCode>=1)
				Folk = Nation[folkCode];
			break;
		}

    }
    public byte[][] getImageBytes() throws IOException
    {
        // 将一维的pic_data按32*32拆成二维数组
        byte[][] image = new byte[ID_IMAGE_HEIGHT][ID_IMAGE_WIDTH];
    	// Cell [i][j] comes from pic_data[i*32+j]; for example, [1][3] is taken from index 35.
    	for (int i = 0; i < ID_IMAGE_HEIGHT; i++) {
    		for (int j = 0; j < ID_IMAGE_WIDTH; j++)
    			image[i][j] = pic_data[i * ID_IMAGE_WIDTH + j];
    	}        
        return image;
       
    } 
    
    public Bitmap getImage()throws IOException
    {
    	Id2.Wlt2Bmp(pic_data,mBmp);
        // decodeByteArray returns null if the bytes in mBmp do not form a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(mBmp,0,38862);

        return bitmap;
    }
    
    public void printINFO()
    {
        Log.d(TAG, "Name："+ Name);
        Log.d(TAG, "Gender："+ Gender);
        Log.d(TAG, "Folk："+ Folk);
        Log.d(TAG, "BirthDay："+ BirthDay);
        Log.d(TAG, "Code："+ Code);
        Log.d(TAG, "Address："+ Address);
        Log.d(TAG, "Agency："+ Agency);
        Log.d(TAG, "ExpireStart："+ ExpireStart);
        Log.d(TAG, "ExpireEnd："+ ExpireEnd);        
    }
}
