/*
 * Tests for favourites. A screen's "В избранное" command adds it after an Ok, and "Из избранного"
 * removes it. The Избранное list opens and deletes entries. An entry whose screen the running
 * script lacks is not listed. Every test runs on the PIN 1234.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

/** Job 10: favourites. */
public class FavouritesIT {

	/**
	 * Starts and ends on the main menu. The swapped command shows that the entry was stored.
	 */
	static void addPaymentToFavourites() {
		select("Оплата связи");
		press("В избранное");
		await("Добавление в \"Избранное\"\nnull: Оплата связи");
		press("Ok");
		await("Оплата мобильной связи");
		assertTrue(hasCommand("Из избранного"));
		assertFalse(hasCommand("В избранное"));
		press("Назад");
	}

	@Test
	public void favouritesListOpensAndDeletesEntries() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		select("Избранное");
		// The empty list shows the empty text from the favourites screen of the shipped script.
		await("Избранное\nnull: Список избранного пуст.");
		press("Назад");
		addPaymentToFavourites();
		select("Избранное");
		await("Избранное\nОплата связи\n");
		select("Оплата связи");
		await("Оплата мобильной связи");
		press("Назад");
		await("Избранное\nОплата связи\n");
		// Deleting the only entry brings the empty text back.
		press("Удалить");
		await("Список избранного пуст.");
	}

	@Test
	public void removeFromFavouritesOnTheScreenItself() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		addPaymentToFavourites();
		select("Оплата связи");
		press("Из избранного");
		await("Удаление из \"Избранного\"\nnull: Оплата связи");
		press("Ok");
		await("Оплата мобильной связи");
		assertTrue(hasCommand("В избранное"));
		press("Назад");
		select("Избранное");
		await("Список избранного пуст.");
	}

	@Test
	public void deleteTakesTheChosenEntryWhileAnotherNamesNoScreen() throws IOException {
		// the payment's entry first, then one whose screen the shipped scripts lack
		Scripts s = new Scripts();
		s.screen(2, "Меню", "", "Меню", "main", "").count(1).command(0, "Выход").count(2);
		String[] keys = { "payment", "old" };
		for (int i = 0; i < keys.length; i++) {
			// Each screen's command 8 stores its own key in the "fav" store, so the entries are
			// "payment" and then "old".
			s.screen(1, keys[i], "", keys[i], keys[i], "").count(2).command(0, "Назад")
				.command(8, "В избранное", keys[i], "fav").count(1).text(1, "Экран");
		}
		startWith(s.toBytes());
		PinIT.setPin("1234");
		for (int i = 0; i < keys.length; i++) {
			select(keys[i]);
			press("В избранное");
			press("Ok");
			await("Экран");
			press("Назад");
		}
		// After the restart, the shipped scripts are in force. "payment" matches the shipped
		// payment screen, which is listed as Оплата связи, while "old" matches no screen and is
		// not shown.
		restart();
		key();
		PinIT.login("1234", "Войти в программу");
		select("Избранное");
		await("Избранное\nОплата связи\n");
		// The list shows the empty text after the delete, so it removed the listed payment entry.
		press("Удалить");
		await("Список избранного пуст.");
	}
}
