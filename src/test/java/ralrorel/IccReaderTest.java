/*
 * Tests IccReader with cards inserted on ShadowIccReader. It covers presence checks, power-on with
 * the ATR, argument and error-code mapping, three transmit forms, card removal, power-off and
 * auto-response. Codes from -1 to -1999 become IOException and contact-card codes become
 * IccException, and a vanished card sets the ContactCard state to 0.
 */
package ralrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import device.ShadowIccReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IccReaderTest {
	private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
	/**
	 * SELECT with Lc 2, data 3F01 and Le 00.
	 */
	private static final byte[] COMMAND = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x01, 0x00};
	/**
	 * The data 3F01 followed by status 9000.
	 */
	private static final byte[] ANSWER = {0x3F, 0x01, (byte) 0x90, 0x00};
	private final IccReader reader = IccReader.getInstance();

	@Before
	public void insertCard() {
		// Every test starts with the card in shadow slot 0, which is ICCARD_SLOT.
		ShadowIccReader.insertCard(0, ATR);
	}

	private ContactCard enable() throws Exception {
		return reader.enableCard(IccReader.ICCARD_SLOT, IccReader.CARD_VCC_5V, true);
	}

	@Test
	public void checkFindsCardOnlyInItsSlot() throws Exception {
		assertTrue(reader.check(IccReader.ICCARD_SLOT, true));
		assertFalse(reader.check(IccReader.PSAMCARD_SLOT1, false));
	}

	@Test
	public void enableCardGivesPoweredCardWithAtr() throws Exception {
		ContactCard card = enable();
		assertArrayEquals(ATR, card.getAtr());
		// State 2 means powered.
		assertEquals(2, card.getState());
	}

	@Test
	public void enableCardRejectsBadArgumentsAndMapsCodes() {
		// Slot 5 and voltage code 4 fail the argument checks before any reader call.
		assertThrows(IllegalArgumentException.class, () -> reader.enableCard((byte) 5, IccReader.CARD_VCC_5V, true));
		assertThrows(IllegalArgumentException.class, () -> reader.enableCard((byte) 0, (byte) 4, true));
		assertEquals("No card in the slot", assertThrows(IccException.class,
				() -> reader.enableCard(IccReader.PSAMCARD_SLOT2, IccReader.CARD_VCC_3V, true)).getMessage());
		ShadowIccReader.failNextCall(-5);
		// -5 falls in the system range, so it becomes an IOException.
		assertThrows(IOException.class, this::enable);
	}

	@Test
	public void transmitFormsGiveCardAnswer() throws Exception {
		ContactCard card = enable();
		assertArrayEquals(ANSWER, reader.transmit(card, new CommandApdu(COMMAND)).getBytes());
		ByteBuffer response = ByteBuffer.allocate(8);
		// The ByteBuffer form returns the byte count and leaves room to spare: 4 of 8 bytes are
		// used.
		assertEquals(4, reader.transmit(card, ByteBuffer.wrap(COMMAND), response));
		assertArrayEquals(ANSWER, Arrays.copyOf(response.array(), 4));
		byte[] bytes = new byte[4];
		// The array form fills an exactly sized array.
		assertEquals(4, reader.transmit(card, COMMAND, bytes));
		assertArrayEquals(ANSWER, bytes);
	}

	@Test
	public void cardPulledOutDropsStateToZero() throws Exception {
		ContactCard card = enable();
		ShadowIccReader.removeCard(0);
		// Both transmit and disableCard throw once the card is gone, and each sets the state to 0,
		// even after the state was put back to 2.
		assertEquals("No card in the slot",
				assertThrows(IccException.class, () -> reader.transmit(card, COMMAND, new byte[4])).getMessage());
		assertEquals(0, card.getState());
		card.setState(2);
		assertThrows(IccException.class, () -> reader.disableCard(card));
		assertEquals(0, card.getState());
	}

	@Test
	public void disableAndAutoResponseReachCard() throws Exception {
		ContactCard card = enable();
		reader.setAutoResponse(card, true);
		assertTrue(ShadowIccReader.isAutoResponse(0));
		reader.disableCard(card);
		// State 3 means powered off.
		assertEquals(3, card.getState());
		assertFalse(ShadowIccReader.isPowered(0));

		enable();
		// The slot form powers off without a ContactCard.
		reader.disableCard(IccReader.ICCARD_SLOT);
		assertFalse(ShadowIccReader.isPowered(0));
		ShadowIccReader.failNextCall(-2101);
		// -2101 maps to the slot-index message.
		assertEquals("Slot index error",
				assertThrows(IccException.class, () -> reader.disableCard(IccReader.ICCARD_SLOT)).getMessage());
		ShadowIccReader.failNextCall(-2103);
		assertThrows(IccException.class, () -> reader.setAutoResponse(card, false));
	}
}
