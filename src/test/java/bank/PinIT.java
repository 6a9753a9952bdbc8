/*
 * Tests for start, the splash screen, setting a new PIN, logging in, changing the PIN, starting
 * over with a new PIN, and exit. The helpers are shared with the other test classes. startLoggedIn
 * gives a new phone on the main menu with PIN 1234. exitAndStartAgain relaunches the same phone,
 * keeping its stores, and ends on the login form.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1 to 5: start, new PIN, login, change PIN and New PIN, exit. */
public class PinIT {

	static final String NEW_FORM = "Задать новый пин-код.";
	static final String LOGIN_FORM = "Ввод пин-кода.";
	/**
	 * The main menu's title followed by its first line, as text() shows them.
	 */
	static final String MAIN_MENU = "Мобильный банк\nБаланс";

	static void newPin(String pin, String again) {
		type("Введите новый пин-код:", pin);
		type("Повторите пин-код:", again);
		press("Ok");
	}

	/** Sets a good new PIN and closes the alert that confirms it. */
	static void setPin(String pin) {
		newPin(pin, pin);
		await("Новый пин-код установлен.");
		dismiss();
	}

	/** A new phone whose PIN is 1234, started again: the login form. */
	static void startWithPin() {
		startLoggedIn();
		// Setting the PIN and then relaunching gives a phone that has a stored PIN, so it opens on
		// the login form.
		exitAndStartAgain();
	}

	/** Exit with Back on the main menu, and start again on the same phone: the login form. */
	static void exitAndStartAgain() {
		press("Выход");
		awaitExit();
		restart();
		// A key press skips the splash that each start shows.
		key();
		await(LOGIN_FORM);
	}

	/** A new phone with a PIN set, on the main menu. */
	static void startLoggedIn() {
		start();
		setPin("1234");
		await(MAIN_MENU);
	}

	static void login(String pin, String command) {
		type("Введите пин-код:", pin);
		press(command);
	}

	static void awaitExit() {
		await("Launcher");
		assertFalse(isRunning("bank.MBank"));
	}

	@Test
	public void splashThenNewPinFormAfterTimeout() {
		startShowingSplash();
		assertEquals("unnamed.SplashScreen", current().getClass().getName());
		// The splash is still shown after 2000 ms and only then gives way to the new-PIN form.
		pause(2000);
		assertEquals("unnamed.SplashScreen", current().getClass().getName());
		await(NEW_FORM);
	}

	@Test
	public void keySkipsSplash() {
		startShowingSplash();
		key();
		assertTrue(text().startsWith(NEW_FORM));
	}

	@Test
	public void newPinRefusesShortAndDifferingPins() {
		start();
		// Three digits fail the four-digit minimum, and differing entries fail the check that they
		// match.
		newPin("123", "123");
		await("Пин-код должен содержать минимум 4 цифры.");
		dismiss();
		await(NEW_FORM);
		newPin("1234", "4321");
		await("Неправильное подтверждение пин-кода.");
		dismiss();
		setPin("1234");
		await(MAIN_MENU);
	}

	@Test
	public void rightPinOpensMainMenuWrongOneWarns() {
		startWithPin();
		login("1111", "Войти в программу");
		await("Неверный пин-код.");
		dismiss();
		login("1234", "Войти в программу");
		await(MAIN_MENU);
	}

	@Test
	public void fifthWrongPinDeletesSettingsAndCardsAndExits() {
		startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		exitAndStartAgain();
		// Each of the first four wrong PINs only warns.
		for (int i = 0; i < 4; i++) {
			login("1111", "Войти в программу");
			await("После пяти неверно введенных");
			dismiss();
		}
		login("1111", "Войти в программу");
		awaitExit();
		restart();
		key();
		// The fifth wrong PIN exits and clears the stores, so the next start asks for a new PIN
		// and the card is gone.
		await(NEW_FORM);
		setPin("5678");
		select("Мои карты");
		assertTrue(text().indexOf("Visa") < 0);
	}

	@Test
	public void changePinNeedsTheOldPin() {
		startWithPin();
		// Changing the PIN needs the current PIN first. Once it is changed, the old one is refused
		// at login.
		login("1111", "Смена пин-кода");
		await("Для смены пин-кода необходимо ввести старый пин-код.");
		dismiss();
		login("1234", "Смена пин-кода");
		await(NEW_FORM);
		setPin("5678");
		await(MAIN_MENU);
		exitAndStartAgain();
		login("1234", "Войти в программу");
		await("Неверный пин-код.");
		dismiss();
		login("5678", "Войти в программу");
		await(MAIN_MENU);
	}

	@Test
	public void newPinAsksThenDeletesSettings() {
		startWithPin();
		press("Новый пин-код");
		await("Продолжить?");
		// Нет leaves the stored PIN alone, and the login form comes back.
		press("Нет");
		await(LOGIN_FORM);
		press("Новый пин-код");
		press("Да");
		await(NEW_FORM);
		// After Да, a restart still opens the new-PIN form, so the old PIN was deleted and not
		// only skipped.
		restart();
		key();
		await(NEW_FORM);
	}

	@Test
	public void exitFromThePinScreens() {
		// Exit works from the new-PIN form and from the login form.
		start();
		press("Выход");
		awaitExit();
		startWithPin();
		press("Выход");
		awaitExit();
	}
}
