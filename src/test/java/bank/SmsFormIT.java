/*
 * Tests how the shown text is filled in from the payment form's fields, the chosen operator and
 * card, and Balance's choice of card or extra line. They also check the refused amounts and phone
 * numbers. openPayment is also used by SmsIT.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9 up to the confirmation screen: the templates filled from fields, card and settings. */
public class SmsFormIT {

	static final String CARD = "Visa: 4000123412341234";

	/** Logged in with one card, on the payment form. */
	static void openPayment() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		select("Оплата связи");
		await("Оплата мобильной связи");
	}

	static void pay(String phone, String sum) {
		type("Телефон", phone);
		type("Сумма", sum);
		press("Оплатить");
	}

	@Test
	public void paymentShowsTheTextBuiltFromItsFields() {
		openPayment();
		choose("Оператор", "МТС", true);
		pay("9161234567", "100.50");
		// The operator's shown label МТС, the field values and the card's list line fill the shown
		// template.
		await("Оплата МТС: телефон 9161234567, сумма 100.50, карта " + CARD);
		assertTrue(hasCommand("Отправить"));
		press("Назад");
		await("Оплата мобильной связи");
	}

	@Test
	public void wrongAmountsAreRefused() {
		openPayment();
		// 0 and 0.00 are below 0.01, and 100000 is above 99999.99.
		String[] wrong = { "0", "100000", "0.00" };
		for (int i = 0; i < wrong.length; i++) {
			pay("9161234567", wrong[i]);
			await("Ошибка, сумма должна быть в пределах от 0.01 до 99999.99");
			dismiss();
		}
		// Extra fraction digits are cut rather than rounded: 12.345 becomes 12.34. ".5" gives 0.5,
		// and "-7" loses its sign.
		pay("9161234567", "12.345");
		await("сумма 12.34,");
		press("Назад");
		pay("9161234567", ".5");
		await("сумма 0.5,");
		press("Назад");
		pay("9161234567", "-7");
		await("сумма 7,");
	}

	@Test
	public void wrongPhoneNumbersAreRefused() {
		openPayment();
		// Eight digits are below the minimum of ten. "+791612345" holds a non-digit and fails as a
		// number.
		pay("91612345", "10");
		await("Ошибка, значение мало: Телефон'91612345', должно быть не менее 10 символов");
		dismiss();
		pay("+791612345", "10");
		await("число введено неверно.");
	}

	@Test
	public void balanceTakesTheChosenCardOrTheExtraLine() {
		PinIT.startLoggedIn();
		CardsIT.addCard("Visa", "4000123412341234", "1");
		select("Баланс");
		press("Запросить");
		await("Запрос баланса карты " + CARD);
		press("Назад");
		// The extra line has its own shown text in place of a card's.
		choose("Карта", "Все карты", true);
		press("Запросить");
		await("Запрос баланса всех карт");
	}

	@Test
	public void formWithoutFieldsGoesStraightToTheSmsScreen() {
		// No card is added, because the rates form has no card choice.
		PinIT.startLoggedIn();
		select("Курсы валют");
		await("Запрос курсов валют");
		assertTrue(hasCommand("Отправить"));
		press("Назад");
		await(PinIT.MAIN_MENU);
	}
}
