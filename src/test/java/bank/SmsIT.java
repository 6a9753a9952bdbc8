/*
 * Tests for sending: awaitSent returns the address and text of the message, and a failed send
 * offers to try again. Tests for receiving: receiveSms delivers a message after login, which
 * starts the listener on port 2201. The three kinds of incoming SMS each get their own screen.
 * textSmsTo switches to text SMS on a given SMS centre.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;

import javax.microedition.io.Connector;
import javax.microedition.io.Connection;

import org.junit.Test;

/** Jobs 9 (from the confirmation screen on) and 11: sending and receiving SMS. */
public class SmsIT {

	static void textSmsTo(String number) {
		select("Настройки");
		choose("Тип смс", "Текстовые", true);
		type("Номер смс-центра", number);
		press("Готово");
		await(PinIT.MAIN_MENU);
	}

	@Test
	public void paymentIsSentAsBinarySms() {
		SmsFormIT.openPayment();
		SmsFormIT.pay("9161234567", "100.50");
		press("Отправить");
		await("Идет отправка смс, подождите...");
		// Binary is the default type. The address is built from the default SMS centre 8080, and
		// the text from the SMS template, with the card number filled in.
		awaitSent("sms://8080:1 PAY 4000123412341234 BEE 9161234567 100.50\n");
		await("Смс отправлена.");
		dismiss();
		await(PinIT.MAIN_MENU);
	}

	@Test
	public void textSmsCarriesTheMidletVersion() {
		PinIT.startLoggedIn();
		textSmsTo("7001");
		select("Курсы валют");
		press("Отправить");
		// Text SMS add ";;ver=" and the MIDlet version after the template's text.
		awaitSent("sms://7001:1 RATES;;ver=m1.0\n");
		await("Смс отправлена.");
	}

	@Test
	public void failedSendAsksToTryAgain() throws Exception {
		start();
		// another application holds the app port, so the program's SMS connection never opens
		Connection other = Connector.open("sms://:2201");
		try {
			PinIT.setPin("1234");
			textSmsTo("7001");
			select("Курсы валют");
			press("Отправить");
			await("Не удалось отправить смс. Повторить отправку?");
			// Ok goes back to the SMS screen, where Отправить can be pressed again.
			press("Ok");
			await("Запрос курсов валют");
		} finally {
			other.close();
		}
	}

	static void loggedInListening() {
		PinIT.startLoggedIn();
		// The listener only starts at login, and the pause lets it open before any message
		// arrives.
		pause(300);
	}

	@Test
	public void confirmationRequestSendsTheCodeBack() {
		loggedInListening();
		// Confirming sends back only the first word of the message, "CFM123", to the SMS centre.
		receiveSms("CFM123 payment 100");
		await("Запрос на подтверждение\nnull: Принят запрос на подтверждение:\n\nCFM123 payment 100\n\nПодтвердить?");
		press("Ok");
		await("Будет отправлена смс с подтверждением платежа, продолжить?");
		press("Отправить");
		awaitSent("sms://8080:1 CFM123\n");
	}

	@Test
	public void informationalSmsIsShown() {
		loggedInListening();
		// The APPPORT=2201 suffix is removed from the shown text, but the space before it is kept.
		receiveSms("Ваш баланс 100.00 APPPORT=2201");
		await("Информация\nnull: Ваш баланс 100.00 \n");
		press("Ok");
		await(PinIT.MAIN_MENU);
	}

	@Test
	public void otherSmsShowsAnError() {
		loggedInListening();
		// A message of no known kind is shown in an error with its text, and Отмена returns to the
		// menu.
		receiveSms("hello");
		await("Ошибка\nnull: Ошибка.\nПринятая смс не поддерживается миддлетом. Обратитесь в службу поддержки.\n\nhello");
		press("Отмена");
		await(PinIT.MAIN_MENU);
	}
}
