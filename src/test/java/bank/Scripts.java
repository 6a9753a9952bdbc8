/*
 * Builds the binary menu script in memory. Kinds and the numbers of fields are written as ints,
 * counts and command or item types as shorts, and strings with writeUTF. Each method appends and
 * returns this, so one script is written as a single chain. Nothing checks a count against the
 * entries that follow it, so an entry too many or too few shifts every later read. Tests pass
 * toBytes to startWith, while shipped builds the program's own file, which main writes to disk.
 */
package bank;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the menu data file /scripts.bin in the order BaseScreen, MenuItem and FormItem read it.
 * Counts come first, as the readers want them: the caller writes as many entries as it counted.
 * main writes the shipped file: mvn -q test-compile exec:java -Dexec.mainClass=bank.Scripts
 */
public final class Scripts {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * DataOutputStream writes straight into the byte buffer, so toBytes sees every write without a
	 * flush.
	 */
	private final DataOutputStream out = new DataOutputStream(bytes);

	public byte[] toBytes() {
		return bytes.toByteArray();
	}

	private Scripts utfs(String[] s) throws IOException {
		for (int i = 0; i < s.length; i++) {
			// writeUTF puts a two-byte length before the modified UTF-8 bytes, and throws for
			// strings longer than 65535 encoded bytes.
			out.writeUTF(s[i]);
		}
		return this;
	}

	/** A screen's kind and header (no icon). */
	public Scripts screen(int kind, String label, String body, String title, String key, String help) throws IOException {
		out.writeInt(kind);
		// Six strings follow the int, and the second one is always empty.
		return utfs(new String[] { label, "", body, title, key, help });
	}

	/** The count of the commands, items, children or options that follow. */
	public Scripts count(int n) throws IOException {
		// Writes two bytes, keeping only the low 16 bits of n.
		out.writeShort(n);
		return this;
	}

	public Scripts utf(String s) throws IOException {
		out.writeUTF(s);
		return this;
	}

	/** A command: type, label and the strings its type carries (none, 1 or 2). */
	public Scripts command(int type, String label) throws IOException {
		out.writeShort(type);
		return utf(label);
	}

	public Scripts command(int type, String label, String a) throws IOException {
		return command(type, label).utf(a);
	}

	public Scripts command(int type, String label, String a, String b) throws IOException {
		return command(type, label).utf(a).utf(b);
	}

	/** Item types 1 (text), 2 (help text) and 3 (image). */
	public Scripts text(int type, String name) throws IOException {
		// Text and image items share the command layout of a short type and one string; with type
		// 3, the string is a resource path.
		return command(type, name);
	}

	/** Item type 4, a text field. */
	public Scripts field(String name, String hint, int constraints, int maxSize, int minLength, String error,
			String settingKey, String templateName, String extra) throws IOException {
		// Layout: short 4, name and hint, three ints, then five strings of which the fourth is
		// always empty.
		command(4, name).utf(hint);
		out.writeInt(constraints);
		out.writeInt(maxSize);
		out.writeInt(minLength);
		return utfs(new String[] { error, settingKey, templateName, "", extra });
	}

	/** Item type 5, a multiple choice: n options follow. */
	public Scripts multiple(String name, int n) throws IOException {
		// n four-argument option calls must follow, each writing five strings.
		return command(5, name).count(n);
	}

	public Scripts option(String label, String def, String settingKey, String templateName) throws IOException {
		// This overload writes five strings, for multiple choices; the three-argument one writes
		// four, for exclusive choices, and the two must not be mixed.
		return utfs(new String[] { label, def, settingKey, templateName, "" });
	}

	/** Item type 6, an exclusive choice: n options follow. */
	public Scripts exclusive(String name, String settingKey, String templateName, int defaultIndex, int n) throws IOException {
		command(6, name).utf(settingKey).utf(templateName);
		// Three shorts follow the strings: the default index, a fixed 1, and n.
		return count(defaultIndex).count(1).count(n);
	}

	public Scripts option(String label, String value, String shown) throws IOException {
		return utfs(new String[] { label, value, shown, "" });
	}

	/** Item type 7, a choice of the records of a store: n extra lines follow. */
	public Scripts records(String name, String settingKey, String templateName, String store, String emptyText, int n)
			throws IOException {
		// Five strings, the last one empty, then the shorts 1 and n; n extra calls of three
		// strings each follow.
		command(7, name).utfs(new String[] { settingKey, templateName, store, emptyText, "" });
		return count(1).count(n);
	}

	public Scripts extra(String title, String smsText, String shown) throws IOException {
		return utfs(new String[] { title, smsText, shown });
	}

	/** What the program ships: the main menu and its six screens. */
	public static byte[] shipped() throws IOException {
		Scripts s = new Scripts();
		// count(6) announces the six screens written below, in the order the menu lists them.
		s.screen(2, "Главное меню", "", "Мобильный банк", "main", "")
			.count(3).command(0, "Выход").command(1, "Открыть").command(3, "Справка")
			.count(6);

		s.screen(1, "Баланс", "Запрос баланса карты по смс.", "Баланс", "balance",
				"Выберите карту и нажмите «Запросить».")
			.count(2).command(0, "Назад")
			.command(4, "Запросить", "BAL {card:id1}", "Запрос баланса карты {card}")
			.count(2)
			.records("Карта", "balanceCard", "card", "cards", "Добавить карту...", 1)
			.extra("Все карты", "BAL ALL", "Запрос баланса всех карт")
			.text(2, "Баланс придет в ответной смс.");

		// The phone field has a maximum and minimum of 10, so it must be exactly ten characters
		// long. The operator choice defaults to index 0, whose value BEE goes into {op} of the
		// SMS.
		s.screen(1, "Оплата связи", "Оплата мобильной связи с карты.", "Оплата связи", "payment",
				"Укажите телефон и сумму, затем нажмите «Оплатить».")
			.count(5).command(0, "Назад")
			.command(4, "Оплатить", "PAY {card:id1} {op} {phone} {sum}",
					"Оплата {op}: телефон {phone}, сумма {sum}, карта {card}")
			.command(2, "Помощь", "Сумма от 0.01 до 99999.99, номер телефона из 10 цифр.")
			.command(8, "В избранное", "Оплата связи", "fav")
			.command(9, "Из избранного", "Оплата связи", "fav")
			.count(6)
			.text(1, "Оплата мобильной связи")
			.text(2, "Укажите номер телефона без 8 и сумму.")
			.records("Карта", "payCard", "card", "cards", "Добавить карту...", 0)
			.field("Телефон", "", 2, 10, 10, "", "", "phone", "")
			.field("Сумма", "", 32, 8, 1, "", "", "sum", "")
			.exclusive("Оператор", "payOperator", "op", 0, 2)
			.option("Билайн", "BEE", "Билайн").option("МТС", "MTS", "МТС");

		s.screen(1, "Курсы валют", "Запрос курсов валют по смс.", "Курсы валют", "rates",
				"Курсы придут в ответной смс.")
			.count(1).command(4, "Запросить", "RATES", "Запрос курсов валют")
			.count(0);

		// After the four items come two strings: the empty-list text and the format of a record
		// line.
		s.screen(3, "Мои карты", "Добавление, изменение и удаление карт.", "Мои карты", "cards",
				"Выберите карту или «Новая карта...».")
			.count(3).command(1, "Сохранить").command(6, "Удалить", "Удалить карту").command(0, "Назад")
			.count(4)
			.records("Карты", "myCard", "card", "cards", "Новая карта...", 0)
			.field("Название", "", 0, 20, 1, "", "", "name", "")
			.field("Номер карты", "", 2, 16, 4, "", "", "id", "")
			.field("Приоритет", "1", 2, 2, 1, "", "", "priority", "")
			.utf("Список карт пуст. Добавьте карту.").utf("{name}: {id}");

		// The store name "fav" matches the one carried by the payment screen's favourite commands.
		s.screen(4, "Избранное", "Быстрый доступ к избранным операциям.", "Избранное", "favs", "")
			.count(3).command(0, "Назад").command(1, "Открыть").command(6, "Удалить", "Удалить из избранного")
			.count(0).utf("Список избранного пуст.").utf("fav");

		// The options' defaults give hints and favourite buttons on, and both help settings off.
		// The SMS centre field defaults to 8080, the number the sent SMS go to.
		s.screen(1, "Настройки", "Настройки программы.", "Настройки", "settings",
				"Отметьте нужные настройки и нажмите «Готово».")
			.count(2).command(0, "Назад").command(7, "Готово")
			.count(3)
			.multiple("Справка", 4)
			.option("Подсказки на экранах", "true", "HelpString", "helpString")
			.option("Справка при открытии", "false", "HelpAlert", "helpAlert")
			.option("Кнопки справки", "false", "HelpAlertButton", "helpAlertButton")
			.option("Кнопки избранного", "true", "IsFavButton", "favButton")
			.exclusive("Тип смс", "_smsType", "smsType", 0, 2)
			.option("Бинарные", "binary", "Бинарные").option("Текстовые", "text", "Текстовые")
			.field("Номер смс-центра", "8080", 2, 15, 1, "", "_smsISDN", "isdn", "");
		return s.toBytes();
	}

	public static void main(String[] args) throws IOException {
		// Without an argument, the file goes to the resources folder, relative to the working
		// directory.
		FileOutputStream fos = new FileOutputStream(args.length > 0 ? args[0] : "src/main/resources/scripts.bin");
		fos.write(shipped());
		fos.close();
	}
}
