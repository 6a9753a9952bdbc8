package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: favourites. */
public class FavouritesIT {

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
		await("Избранное\nnull: Список избранного пуст.");
		press("Назад");
		addPaymentToFavourites();
		select("Избранное");
		await("Избранное\nОплата связи\n");
		select("Оплата связи");
		await("Оплата мобильной связи");
		press("Назад");
		await("Избранное\nОплата связи\n");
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
}
