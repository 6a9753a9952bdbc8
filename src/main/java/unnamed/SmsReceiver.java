package unnamed;

import bank.MBank;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements Runnable, CommandListener {

    private Form form;
    private MessageConnection connection;
    private String code;
    private static Message lastMessage = null;
    private BackTarget returnTarget = null;

    public SmsReceiver(MessageConnection conn) {
        this.connection = conn;
        new Thread(this).start();
    }

    public final void run() {
        try {
            Message msg = this.connection.receive();
            if (msg == null) {
                return;
            }
            if (!(msg instanceof TextMessage)) {
                return;
            }
            TextMessage txtMsg = (TextMessage) msg;
            String result = txtMsg.getPayloadText();
            if (result == null) {
                result = "";
            }
            if (result.length() > 0 && result.charAt(result.length() - 1) == '\u0000') {
                result = result.substring(0, result.length() - 1);
            }
            if (isDuplicate(msg)) {
                return;
            }
            String text = result;
            String str = "APPPORT=2201";
            int AppPortPos;
            if ((AppPortPos = result.indexOf(str)) != -1) {
                result = result.substring(0, AppPortPos) +
                (result.length() > AppPortPos + str.length() ? result.substring(AppPortPos + str.length()) : "");

            }
            this.code = "";
            this.code = extractCode(text);
            if (this.code.startsWith("CFM")) {
                this.form = new Form("Запрос на подтверждение");
                form.append("Принят запрос на подтверждение:\n\n" + result + "\n\nПодтвердить?");
                form.setCommandListener(this);
                form.addCommand(new Command("Ok", Command.OK, 1));
                form.addCommand(new Command("Отмена", Command.BACK, 1));
            } else if (AppPortPos >= 0) {
                this.form = new Form("Информация");
                form.append(result);
                form.setCommandListener(this);
                form.addCommand(new Command("Ok", Command.BACK, 1));
            } else {
                this.form = new Form("Ошибка");
                form.append("Ошибка.\n" + "Принятая смс не поддерживается миддлетом. Обратитесь в службу поддержки." + "\n\n" + text);
                form.setCommandListener(this);
                form.addCommand(new Command("Отмена", Command.BACK, 1));
            }
            // wait until no alert or busy screen is shown
            Displayable tmp;
            while (true) {
                if (!((tmp = MBank.display.getCurrent()) instanceof Alert) && !(tmp == null) && !(tmp == MBank.waitScreen)) {
                    break;
                }
            }
            showConfirm(this, new BackTarget());
        } catch (java.io.IOException e) {
            System.err.println("Error with incoming sms!");
        }
    }

    private static String extractCode(String s) {
        s = s.trim();
        String s1 = "CFM";
        int j;
        if ((j = s.indexOf(s1)) == -1) {
            return "";
        }
        int k = j + s1.length();
        char c;
        // skip the digits that follow the prefix
        while (k < s.length() && (c = s.charAt(k)) >= '0' && c <= '9') {
            k++;
        }
        if (k <= j + s1.length()) {
            return "";
        }
        return s.substring(j, k);
    }

    private static synchronized boolean isDuplicate(Message msg) {
        if (lastMessage != null) {
            if (msg.getTimestamp() != null && lastMessage.getTimestamp() != null && msg.getTimestamp().equals(lastMessage.getTimestamp())) {
                return true;
            }
        }
        lastMessage = msg;
        return false;
    }

    private static synchronized void showConfirm(SmsReceiver sms, BackTarget backTarget) {
        sms.returnTarget = backTarget;
        sms.returnTarget.previous = MBank.display.getCurrent();
        MBank.display.setCurrent(sms.form);
        while (MBank.display.getCurrent() != sms.form) {
            System.out.println("> not _form1");
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            BackTarget target = new BackTarget();
            target.previous = this.form;
            SmsFormScreen screen = new SmsFormScreen("Отправка подтверждения", "Отправка подтверждения", "Будет отправлена смс с подтверждением платежа, продолжить?", this.code, target, this.returnTarget);
            screen.showWithAlert(null);
        } else {
            if (this.returnTarget.previous == null) {
                MBank.showMainMenu();
                return;
            }
            MBank.display.setCurrent(this.returnTarget.previous);
        }
    }
}
