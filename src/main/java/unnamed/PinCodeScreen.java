/*
 * Guards entry to the program with a four-digit PIN whose String hash is kept in the parameter
 * store under "_pincode1111". The constructor builds a set-PIN form and a login form and picks the
 * first by whether a hash is stored. commandAction then moves between them, a confirmation form
 * and the main menu. One try counter, shared by login and PIN change, hands over to ClearDataTask
 * when it runs out. Every successful login or new PIN ends with MBank.onLoggedIn called on a new
 * thread through run.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PinCodeScreen implements Navigable, Runnable, CommandListener {

	/**
	 * mainMenu is shown after a good login; exitTarget gets goBack on exit and is handed to
	 * ClearDataTask when tries run out.
	 */
	private Navigable mainMenu, exitTarget;
	
	/**
	 * The form on display; show, goBack and getDisplayable all use it.
	 */
	private Form currentForm;
	private Form login, newPass, confirm;
	private Command login_c, new_p_c, ch_p_c, n_b, y_b, ok_b, ex_b;
	/**
	 * Wrong entries left before data is cleared, shared by the login and change-PIN commands.
	 */
	private int i_trys;
	private TextField pass, new_p, cnfm;
	/**
	 * Stored PIN hash; 0 means no PIN has been set.
	 */
	private int login_h;

	public PinCodeScreen(Navigable mainMenu, Navigable exitTarget) {
		this.mainMenu = mainMenu;
		this.exitTarget = exitTarget;
		// pin code request
		newPass = new Form("Задать новый пин-код.");
		StringItem si = new StringItem(null,
				"Для работы с программой необходимо задать пин-код (4 цифры):");
		newPass.append(si);
		new_p = new TextField("Введите новый пин-код:", null, 4,
				TextField.NUMERIC | TextField.PASSWORD);
		newPass.append(new_p);
		cnfm = new TextField("Повторите пин-код:", null, 4,
				TextField.NUMERIC | TextField.PASSWORD);
		newPass.append(cnfm);
		ok_b = new Command("Ok", Command.OK, 0);
		newPass.addCommand(ok_b);
		ex_b = new Command("Выход", Command.EXIT, 0);
		newPass.addCommand(ex_b);
		newPass.setCommandListener(this);
		// pin code input
		login = new Form("Ввод пин-кода.");
		pass = new TextField("Введите пин-код:", null, 4,
				TextField.NUMERIC | TextField.PASSWORD);
		login.append(pass);
		login_c = new Command("Войти в программу", Command.OK, 0);
		login.addCommand(login_c);
		login.addCommand(ex_b);
		ch_p_c = new Command("Смена пин-кода", Command.OK, 0);
		login.addCommand(ch_p_c);
		new_p_c = new Command("Новый пин-код", Command.OK, 0);
		login.addCommand(new_p_c);
		login.setCommandListener(this);
		// confirmation dialog commands
		y_b = new Command("Да", Command.OK, 0);
		n_b = new Command("Нет", Command.BACK, 0);
		
		i_trys = 5;
		// A missing, zero or unreadable value leaves login_h at 0, which opens the set-PIN form
		// first.
		String login_hs = MBank.params.getParam("_pincode1111", "0");
		try {
			login_h = Integer.valueOf(login_hs);
		} catch (NumberFormatException nfe) {
			login_h = 0;
		}
		
		if (login_h == 0)
			currentForm = newPass;
		else
			currentForm = login;
	}

	public final void commandAction(Command c, Displayable d) {

		// new pin code confirmation: clear data
		if (d == confirm) {
			// Yes returns to the set-PIN form and starts clearing data with this screen as both
			// arguments; No goes back to login.
			if (c == y_b) {
				currentForm = newPass;
				new ClearDataTask(this, this);
			}
			if (c == n_b) {
				currentForm = login;
				MBank.display.setCurrent(currentForm);
			}
		}

		// new pin code
		// 4 digit pin code; ok | exit
		
		if (d == newPass) {
			if (c == ok_b) {
				// The field takes at most 4 characters, so only exactly four digits pass; a
				// shorter entry clears both fields.
				if (new_p.getString().length() < 4) {
					Alert confr = new Alert("Ошибка",
							"Пин-код должен содержать минимум 4 цифры.", null,
							AlertType.ERROR);
					confr.setTimeout(Alert.FOREVER);
					MBank.showAlert(confr, d);
					new_p.setString("");
					cnfm.setString("");
				} else {
					if (new_p.getString().equals(cnfm.getString())) {
						// ok, pin confirmed
						int a = new_p.getString().hashCode();
						MBank.params.setParam(
								"_pincode1111", Integer.toString(a));
						Alert conf = new Alert("Пин-код",
								"Новый пин-код установлен.", null,
								AlertType.INFO);
						MBank.showAlert(conf,
								mainMenu.getDisplayable());
						// onLoggedIn runs on a separate thread so this event handler returns at
						// once.
						new Thread(this).start();
					} else {
						Alert confr = new Alert("Ошибка",
								"Неправильное подтверждение пин-кода.", null,
								AlertType.ERROR);
						confr.setTimeout(Alert.FOREVER);
						MBank.showAlert(confr, d);
						new_p.setString("");
						cnfm.setString("");
					}
				}
			}
			if (c == ex_b) {
				// exit
				exitTarget.goBack();
			}
		}

		// entering pin to start program;
		if (d == login) {
			if (c == ex_b) {
				exitTarget.goBack();
			}
			if (c == login_c) {
				int a = pass.getString().hashCode();
				if (a == login_h) {
					// authorization successful!
					mainMenu.show();
					new Thread(this).start();
				} else {
					// Trace from 5: the first four wrong entries show the warning and clear the
					// field; the fifth reaches 0 and clears data, leaving through exitTarget.
					i_trys--;
					if (i_trys > 0) {
						Alert confr = new Alert(
								"Ошибка",
								"Неверный пин-код.\n Внимание! После пяти неверно введенных пин-кодов все настройки программы будут удалены.",
								null, AlertType.ERROR);
						confr.setTimeout(Alert.FOREVER);
						pass.setString("");
						MBank.showAlert(confr, d);
					} else {
						new ClearDataTask(this, exitTarget);
					}
				}
			}
			// Changing the PIN first needs the current PIN, and a wrong one uses up a try like a
			// failed login.
			if (c == ch_p_c) {
				int a = pass.getString().hashCode();
				if (a == login_h) {
					// authorization successful!
					currentForm = newPass;
					MBank.display.setCurrent(currentForm);
				} else {
					i_trys--;
					if (i_trys > 0) {
						Alert confr = new Alert(
								"Ошибка",
								"Неверный пин-код.\n Для смены пин-кода необходимо ввести старый пин-код.\nВнимание! После пяти неверных попыток все настройки программы будут удалены.",
								null, AlertType.ERROR);
						confr.setTimeout(Alert.FOREVER);
						pass.setString("");
						MBank.showAlert(confr, d);
					} else {
						new ClearDataTask(this, exitTarget);
					}
				}
			}			
			if (c == new_p_c) {
				// confirming dialog
				confirm = new Form("Подтверждение.");
				confirm.append("Внимание!" +
						"\nЗадание нового пин-кода приведет к удалению всех " +
						"настроек программы. Продолжить?");
				confirm.addCommand(y_b);
				confirm.addCommand(n_b);
				confirm.setCommandListener(this);
				currentForm = confirm;
				MBank.display.setCurrent(currentForm);
			}
		}

	}

	public final void show() {
		goBack();
	}

	public final void goBack() {
		MBank.display.setCurrent(currentForm);
	}

	public final Displayable getDisplayable() {
		return currentForm;
	}

	public final void run() {
		MBank.onLoggedIn();
	}
}
