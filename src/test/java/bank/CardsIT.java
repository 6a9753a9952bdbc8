/*
 * Integration tests for My cards. They drive the emulated phone through the static Phone helpers
 * (select, choose, type, press, await) and cover adding, editing and deleting cards, the order set
 * by priority, the jump from an empty card list, how stored records look on disk, and a script
 * built with Scripts. addCard is also used by other test classes; it starts and ends on the main
 * menu, so calls to it can be chained.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

/** Job 8: My cards. */
public class CardsIT {

	/**
	 * The entry that stays last in the card list, given as the records item's empty text in the
	 * shipped script.
	 */
	static final String NEW_CARD = "Новая карта...";

	/** From the main menu: adds a card in My cards and goes back to the menu. */
	static void addCard(String name, String number, String priority) {
		select("Мои карты");
		// Picking this entry makes Save add a new record instead of changing a selected one.
		choose("Карты", NEW_CARD, true);
		type("Название", name);
		type("Номер карты", number);
		type("Приоритет", priority);
		press("Сохранить");
		// Saved cards are listed in the "{name}: {id}" format that the shipped script gives the
		// cards screen.
		await(name + ": " + number);
		press("Назад");
		await(PinIT.MAIN_MENU);
	}

	@Test
	public void addEditDeleteCardsOrderedByPriority() {
		PinIT.startLoggedIn();
		// Visa has priority 2 and Mir has 1, so Mir is listed first although it was added later.
		addCard("Visa", "4000123412341234", "2");
		addCard("Mir", "2200123412341234", "1");
		select("Мои карты");
		assertBefore("Mir: 2200123412341234", "Visa: 4000123412341234", text());
		choose("Карты", "Visa: 4000123412341234", true);
		// Opening a card fills the form with that record's values.
		assertTrue(text().indexOf("Название: Visa\nНомер карты: 4000123412341234\nПриоритет: 2") >= 0);
		type("Название", "Visa Gold");
		// Priority 0 moves the edited card above Mir, and the old "Visa:" line disappears, so the
		// save changed the record rather than adding one.
		type("Приоритет", "0");
		press("Сохранить");
		String t = await("Visa Gold: 4000123412341234");
		assertBefore("Visa Gold: 4000123412341234", "Mir: 2200123412341234", t);
		assertTrue(t.indexOf("Visa:") < 0);
		choose("Карты", "Mir: 2200123412341234", true);
		press("Удалить");
		// After the delete, the list holds only Visa Gold and the new-card entry; the trailing ";
		// \n" shows that nothing follows them.
		t = await("Карты: [x] Visa Gold: 4000123412341234; [ ] " + NEW_CARD + "; \n");
		assertTrue(t.indexOf("Mir") < 0);
	}

	/**
	 * If second is absent, indexOf gives -1, and -1 is below any found index, so the assertion
	 * fails as well.
	 */
	static void assertBefore(String first, String second, String text) {
		assertTrue(text, text.indexOf(first) >= 0 && text.indexOf(first) < text.indexOf(second));
	}

	@Test
	public void emptyCardListJumpsToAddingOne() {
		PinIT.startLoggedIn();
		select("Баланс");
		// Balance with no cards shows an alert with the cards screen's empty text, and dismissing
		// it opens My cards with the new-card entry selected.
		await("Список карт пуст. Добавьте карту.");
		dismiss();
		await("Мои карты\nКарты: [x] " + NEW_CARD);
		type("Название", "Visa");
		type("Номер карты", "4000123412341234");
		press("Сохранить");
		// After saving, the app returns to Balance, whose list is the card, the extra line and
		// then the records item's empty text.
		await("Баланс\nКарта: [x] Visa: 4000123412341234; [ ] Все карты; [ ] Добавить карту...; ");
		choose("Карта", "Добавить карту...", true);
		await("Мои карты\nКарты: [ ] Visa: 4000123412341234; [x] " + NEW_CARD);
	}

	@Test
	public void cardRecordsAreStoredMasked() throws IOException {
		PinIT.startLoggedIn();
		addCard("Visa", "4000123412341234", "1");
		// The card store is read as raw files from the emulator's folder in the user's home,
		// taking every file whose name contains MBH2_cards.
		byte[] stored = read(new File(System.getProperty("user.home"), ".microemulator"), "MBH2_cards");
		byte[] number = "4000123412341234".getBytes("UTF-8");
		// The plain number bytes must not occur, but the same bytes each XORed with 0x5a must; for
		// example '4' (0x34) becomes 0x6e.
		assertFalse(contains(stored, number));
		for (int i = 0; i < number.length; i++) {
			number[i] ^= 0x5a;
		}
		assertTrue(contains(stored, number));
	}

	/** All bytes of the files under dir whose names contain part. */
	static byte[] read(File dir, String part) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		File[] files = dir.listFiles();
		// listFiles gives null for a folder it cannot list, and that ends the loop.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				all.write(read(files[i], part));
			} else if (files[i].getName().indexOf(part) >= 0) {
				FileInputStream in = new FileInputStream(files[i]);
				byte[] b = new byte[(int) files[i].length()];
				int n = 0;
				// read may return fewer bytes than asked for, so the loop runs until the buffer is
				// full.
				while (n < b.length) {
					n += in.read(b, n, b.length - n);
				}
				in.close();
				all.write(b);
			}
		}
		return all.toByteArray();
	}

	static boolean contains(byte[] hay, byte[] needle) {
		// Tries each start index where the needle still fits. An empty needle matches at index 0.
		for (int i = 0; i + needle.length <= hay.length; i++) {
			int j = 0;
			while (j < needle.length && hay[i + j] == needle[j]) {
				j++;
			}
			if (j == needle.length) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void priorityThatIsNoNumberIsRefused() {
		PinIT.startLoggedIn();
		select("Мои карты");
		type("Название", "Visa");
		type("Номер карты", "4000123412341234");
		// "-" is not a number, so saving stops at the number error.
		type("Приоритет", "-");
		press("Сохранить");
		await("число введено неверно.");
	}

	@Test
	public void recordChoiceWithNoLastLineShowsItsOneCard() throws IOException {
		Scripts s = new Scripts();
		// count(2) announces the two screens written after the menu header.
		s.screen(2, "Меню", "", "Мобильный банк", "main", "").count(1).command(0, "Выход").count(2);
		s.screen(1, "Баланс", "", "Баланс", "balance", "")
			.count(1).command(0, "Назад").count(1).records("Карта", "balanceCard", "card", "cards", "", 0);
		s.screen(3, "Мои карты", "", "Мои карты", "cards", "")
			.count(2).command(1, "Сохранить").command(0, "Назад").count(4)
			.records("Карты", "myCard", "card", "cards", NEW_CARD, 0)
			.field("Название", "", 0, 20, 1, "", "", "name", "")
			.field("Номер карты", "", 2, 16, 4, "", "", "id", "")
			.field("Приоритет", "1", 2, 2, 1, "", "", "priority", "")
			.utf("Список карт пуст.").utf("{name}: {id}");
		startWith(s.toBytes());
		PinIT.setPin("1234");
		addCard("Visa", "4000123412341234", "1");
		select("Баланс");
		await("Баланс\nКарта: [x] Visa: 4000123412341234; \n");
	}
}
