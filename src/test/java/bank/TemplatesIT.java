/*
 * Tests the template rules on a one-form script: the special keys that read a platform property,
 * an application property, whether a class exists, and a random number; conditions of the form
 * {?name}{then}{else}; and a field option that drops the decimal point. openTest starts that
 * script and opens its SMS screen.
 */
package bank;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

/** Job 12 and the template rules: special setting keys and {?name}{then}{else}, in a script of its own. */
public class TemplatesIT {

	/**
	 * The single option is off by default, has no setting key, and fills the template name urgent.
	 */
	static byte[] script(String shown) throws IOException {
		Scripts s = new Scripts();
		s.screen(2, "Меню", "", "Меню", "main", "").count(1).command(0, "Выход").count(1);
		s.screen(1, "Тест", "", "Тест", "test", "")
			.count(1).command(4, "Запросить", "T", shown)
			.count(1).multiple("Опции", 1).option("Срочно", "false", "", "urgent");
		return s.toBytes();
	}

	static void openTest(String shown) throws IOException {
		startWith(script(shown));
		PinIT.setPin("1234");
		select("Тест");
		press("Запросить");
	}

	@Test
	public void specialKeysAskThePlatformTheSuiteAndTheClassLoader() throws IOException {
		openTest("{_getProperty[microedition.platform]}|{_getAppProperty[MIDlet-Version]}"
				+ "|{_checkClass[javax.wireless.messaging.TextMessage]}|{_checkClass[no.such.Type]}|{_random[10]}.");
		// The class check gives true for a class that exists and false for one that doesn't.
		String t = await("MicroEmulator-2.0|1.0|true|false|");
		// The random number is the text between "false|" and the period that ends the template,
		// and it must lie from 0 to 9.
		String n = t.substring(t.indexOf("false|") + 6, t.indexOf('.', t.indexOf("false|")));
		assertTrue(n, Integer.parseInt(n) >= 0 && Integer.parseInt(n) < 10);
	}

	@Test
	public void conditionTakesThenOrElseByTheFieldValue() throws IOException {
		// Off gives the else part. A name with no value is left as the bare name without braces.
		openTest("a{?urgent}{срочно}{обычно}b {unknownName}");
		await("aобычноb unknownName");
		press("Назад");
		choose("Опции", "Срочно", true);
		press("Запросить");
		await("aсрочноb unknownName");
	}

	@Test
	public void removePointKeepsTwoFractionDigits() throws IOException {
		Scripts s = new Scripts();
		s.screen(2, "Меню", "", "Меню", "main", "").count(1).command(0, "Выход").count(1);
		s.screen(1, "Тест", "", "Тест", "test", "")
			.count(1).command(4, "Запросить", "S {sum}", "{sum}")
			.count(1).field("Сумма", "", 32, 8, 1, "", "", "sum", "GazPromBankRemovePoint");
		startWith(s.toBytes());
		PinIT.setPin("1234");
		select("Тест");
		type("Сумма", "12.5");
		press("Запросить");
		press("Отправить");
		// 12.5 is sent as 0001250: two fraction digits are kept, the point is removed, and zeros
		// pad the front.
		awaitSent("sms://8080:1 S 0001250\n");
	}
}
