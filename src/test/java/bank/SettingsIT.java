/*
 * Tests that settings form changes apply as soon as they are saved and are still in force after a
 * restart, and that a field value below its minimum length refuses the whole save.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the settings form. */
public class SettingsIT {

	@Test
	public void settingsAreSavedAndInForceAtOnce() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		select("Оплата связи");
		assertTrue(text().indexOf("Укажите номер телефона без 8 и сумму.") >= 0);
		assertTrue(hasCommand("В избранное"));
		press("Назад");
		select("Настройки");
		// Passing false unchecks an option that is on by default.
		choose("Справка", "Подсказки на экранах", false);
		choose("Справка", "Кнопки избранного", false);
		choose("Тип смс", "Текстовые", true);
		type("Номер смс-центра", "7001");
		press("Готово");
		select("Оплата связи");
		String t = await("Оплата мобильной связи");
		assertTrue(t.indexOf("Укажите номер телефона без 8 и сумму.") < 0);
		// The favourite button disappears without a restart.
		assertFalse(hasCommand("В избранное"));
		press("Назад");
		// After the relaunch, the form shows the stored values rather than the defaults.
		PinIT.exitAndStartAgain();
		PinIT.login("1234", "Войти в программу");
		select("Настройки");
		await("Справка: [ ] Подсказки на экранах; [ ] Справка при открытии; [ ] Кнопки справки; [ ] Кнопки избранного; \n"
				+ "Тип смс: [ ] Бинарные; [x] Текстовые; \nНомер смс-центра: 7001");
	}

	@Test
	public void valueShorterThanItsMinimumIsRefused() {
		PinIT.startLoggedIn();
		select("Настройки");
		// The empty number is below the minimum of 1. The exclusive choice changed in the same
		// form is also not saved: after the restart it is still Бинарные.
		type("Номер смс-центра", "");
		choose("Тип смс", "Текстовые", true);
		press("Готово");
		await("Ошибка, значение мало: Номер смс-центра'', должно быть не менее 1 символов");
		dismiss();
		await("Настройки\nСправка:");
		press("Назад");
		PinIT.exitAndStartAgain();
		PinIT.login("1234", "Войти в программу");
		select("Настройки");
		await("Тип смс: [x] Бинарные; [ ] Текстовые; \nНомер смс-центра: 8080");
	}
}
