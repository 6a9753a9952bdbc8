/*
 * Tests that the main menu opens each of its screens, that the Справка and Помощь commands appear
 * only while their setting is on, and that a screen's help alert opens with it when asked for. The
 * last test shows that a form still opens when its image resource is missing. setting toggles one
 * option and returns to the main menu.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

/** Job 6: the main menu, its help commands and the screens' help alerts. */
public class MenuIT {

	/** Turns one option of the settings' multiple choice on, and saves. */
	static void setting(String option, boolean on) {
		select("Настройки");
		// The on flag also turns an option off, as the help-commands test does.
		choose("Справка", option, on);
		press("Готово");
		await(PinIT.MAIN_MENU);
	}

	@Test
	public void mainMenuOpensEachScreen() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		// The two arrays run in parallel: a menu line and the text that the screen it opens starts
		// with. Курсы валют has no fields and goes straight to its SMS screen.
		String[] lines = { "Баланс", "Оплата связи", "Курсы валют", "Мои карты", "Избранное", "Настройки" };
		String[] shows = { "Баланс\nКарта:", "Оплата связи\n", "Запрос курсов валют", "Мои карты\nКарты:",
				"Список избранного пуст.", "Настройки\nСправка:" };
		for (int i = 0; i < lines.length; i++) {
			select(lines[i]);
			await(shows[i]);
			press("Назад");
			await(PinIT.MAIN_MENU);
		}
	}

	@Test
	public void helpCommandsShowWhileTheirSettingIsOn() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		// Кнопки справки is off by default, so the menu has no Справка command.
		assertFalse(hasCommand("Справка"));
		select("Оплата связи");
		assertFalse(hasCommand("Помощь"));
		press("Назад");
		setting("Кнопки справки", true);
		// focus moves the highlight without opening the screen, and Справка shows the focused
		// screen's description.
		focus("Курсы валют");
		press("Справка");
		await("Справка\nЗапрос курсов валют по смс.");
		dismiss();
		select("Оплата связи");
		press("Помощь");
		// Помощь shows the string carried by the payment screen's type 2 command.
		await("Помощь\nСумма от 0.01 до 99999.99");
		dismiss();
		press("Назад");
		setting("Кнопки справки", false);
		assertFalse(hasCommand("Справка"));
	}

	@Test
	public void screenHelpAlertShowsOnOpeningWhileItsSettingIsOn() {
		PinIT.startLoggedIn();
		select("Настройки");
		// The help alert is off by default, so the settings form opens directly.
		assertFalse(text().indexOf("Отметьте нужные настройки") >= 0);
		press("Назад");
		setting("Справка при открытии", true);
		select("Настройки");
		await("Настройки\nОтметьте нужные настройки и нажмите «Готово».");
		dismiss();
		await("Настройки\nСправка:");
	}

	@Test
	public void formWhoseImageFailsToLoadOpens() throws IOException {
		Scripts s = new Scripts();
		s.screen(2, "Меню", "", "Меню", "main", "").count(1).command(0, "Выход").count(1);
		s.screen(1, "Картинка", "", "Картинка", "picture", "")
			.count(1).command(0, "Назад").count(2).text(3, "/none.png").text(1, "Текст");
		startWith(s.toBytes());
		PinIT.setPin("1234");
		select("Картинка");
		await("null: Текст");
	}
}
