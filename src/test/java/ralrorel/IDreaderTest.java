/*
 * Tests IDreader with cards staged on ShadowIDreader: raw fields are read, then converted to
 * display form, along with the photo and power handling.
 */
package ralrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import device.ShadowIDreader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDreaderTest {
	private final IDreader reader = IDreader.getInstance();

	/**
	 * Builds a raw card with chosen gender and nation codes; pic_data is filled with the index
	 * truncated to a byte.
	 */
	private static IDcardInfo card(String gender, String folk) {
		IDcardInfo raw = new IDcardInfo();
		raw.Name = "张三";
		raw.Gender = gender;
		raw.Folk = folk;
		raw.BirthDay = "19900102";
		raw.Code = "110101199001021234";
		raw.ExpireStart = "20100101";
		raw.ExpireEnd = "20300101";
		for (int i = 0; i < raw.pic_data.length; i++)
			raw.pic_data[i] = (byte) i;
		return raw;
	}

	/**
	 * Follows the order a caller must use: stage the card, look for it, fetch it, convert it, then
	 * print it.
	 */
	private IDcardInfo read(IDcardInfo raw) {
		ShadowIDreader.putCard(raw);
		assertTrue(reader.LookForID());
		IDcardInfo info = reader.GetIDcardInfo();
		info.processIDcardInfo();
		info.printINFO();
		return info;
	}

	@Test
	public void cardIsReadAndProcessed() {
		IDcardInfo info = read(card("1", "01"));
		assertEquals("110101199001021234", info.Code);
		// The date yyyyMMdd becomes yyyy.MM.dd, and the validity joins the start and end dates
		// with "~".
		assertEquals("1990.01.02", info.BirthDay);
		assertEquals("2010.01.01~2030.01.01", info.mValidate);
		assertEquals("男", info.Gender);
		assertEquals("汉", info.Folk);
	}

	@Test
	public void genderAndNationRules() {
		IDcardInfo info = read(card("2", "96"));
		assertEquals("女", info.Gender);
		assertEquals("革家人", info.Folk);
		// Unknown codes are left unchanged.
		info = read(card("X", "01"));
		assertEquals("X", info.Gender);
		assertEquals("01", info.Folk);
		ShadowIDreader.putCard(null);
		// Once the card is taken away, LookForID fails.
		assertFalse(reader.LookForID());
	}

	@Test
	public void photoAsBitmapAndBytes() throws Exception {
		IDcardInfo info = read(card("1", "01"));
		Bitmap photo = info.getImage();
		// The photo decodes to 102 by 126 pixels.
		assertEquals(102, photo.getWidth());
		assertEquals(126, photo.getHeight());
		assertEquals(69, info.getImageBytes()[2][5]);
	}

	@Test
	public void powerModelAndClose() {
		assertTrue(reader.setPowerState(1));
		assertTrue(reader.getPowerState());
		reader.setPowerState(0);
		assertFalse(reader.getPowerState());
		ShadowIDreader.setGa499(true);
		assertTrue(reader.IsItGa499());
		// close reports false while power is off; once power is on it reports true and leaves
		// power off.
		assertFalse(reader.close());
		reader.setPowerState(1);
		assertTrue(reader.close());
		assertFalse(reader.getPowerState());
	}
}
